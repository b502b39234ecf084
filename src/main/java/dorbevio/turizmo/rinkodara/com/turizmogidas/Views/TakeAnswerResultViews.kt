/*
 * Photo and video answer views share one flow in TakeAnswerResultView. The constructor inflates
 * the layout, finds the result view, wires the capture, discard and submit controls, and then
 * starts in the empty state. Capture starts the camera activity with REQUEST_CAPTURE, so the
 * hosting activity must call showResult when that request returns RESULT_OK. showResult then asks
 * the subclass for the file and how to display it. Submitting sends the view's answer type through
 * the GameViewModel and hands it onPushed.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.Views

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.view.View
import android.widget.ImageView
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import dorbevio.turizmo.rinkodara.com.turizmogidas.R
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.BaseCameraActivity
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.TakePhotoActivity
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.TakeVideoActivity
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.games.GameViewModel
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.games.PushAnswerType
import java.io.File

/**
 * A photo or video answer: empty, its control opens the camera screen for a result; with a result,
 * it shows the captured file, which can be discarded or submitted to the game.
 */
abstract class TakeAnswerResultView(
    private val activity: Activity,
    @LayoutRes layout: Int,
    @IdRes resultId: Int,
    private val camera: Class<out BaseCameraActivity>,
    private val type: PushAnswerType,
    private val viewModel: GameViewModel,
    private val onPushed: GameViewModel.onPushCallback
) : BaseTakeResultView(activity) {

    /**
     * Assigned in init before showEmpty uses it; each subclass casts it to the view type its
     * layout holds.
     */
    protected val result: View

    init {
        inflate(activity, layout, this)
        result = findViewById(resultId)
        findViewById<View>(R.id.capture_btn).setOnClickListener {
            // The result comes back to activity.onActivityResult, not to this view.
            activity.startActivityForResult(Intent(activity, camera), REQUEST_CAPTURE)
        }
        // Discard only switches back to the empty state.
        findViewById<View>(R.id.discard_btn_container).setOnClickListener { showEmpty() }
        findViewById<View>(R.id.submit_btn_container).setOnClickListener { onSubmitBtnClick() }
        // Runs last, once result exists, so every new view starts empty.
        showEmpty()
    }

    /** The file the camera screen leaves its result in. */
    protected abstract fun resultFile(): File

    protected abstract fun show(file: File)

    /** Called when the camera screen returns RESULT_OK. */
    fun showResult() {
        resultIsEmpty = false
        show(resultFile())
        // false selects the filled state, the counterpart of showEmpty's true.
        animateStatesChanging(false, result)
    }

    private fun showEmpty() {
        resultIsEmpty = true
        animateStatesChanging(true, result)
    }

    override fun onSubmitBtnClick() {
        // Passes this view's answer type, true and no extra value, with onPushed as the callback.
        viewModel.pushAnswer(type, true, null, onPushed)
    }

    companion object {
        /**
         * Code 31 is what the hosting activity checks to link a result to this capture.
         */
        const val REQUEST_CAPTURE = 31
    }
}

/**
 * Photo answer: the layout's photo_result must be an ImageView.
 */
class TakePhotoResultView(activity: Activity, viewModel: GameViewModel, onPushed: GameViewModel.onPushCallback) :
    TakeAnswerResultView(activity, R.layout.view_take_photo_result, R.id.photo_result, TakePhotoActivity::class.java,
        PushAnswerType.PHOTO, viewModel, onPushed) {

    /**
     * The same path that BaseCameraActivity reports for photo results.
     */
    override fun resultFile(): File = BaseCameraActivity.getPhotoResultFilePath()

    // Decoded each time: the file keeps its name from one capture to the next.
    override fun show(file: File) = (result as ImageView).setImageBitmap(BitmapFactory.decodeFile(file.path))
}

class TakeVideoResultView(activity: Activity, viewModel: GameViewModel, onPushed: GameViewModel.onPushCallback) :
    TakeAnswerResultView(activity, R.layout.view_take_video_result, R.id.video_result, TakeVideoActivity::class.java,
        PushAnswerType.VIDEO, viewModel, onPushed) {

    /**
     * Runs after the base init, so result is already set.
     */
    init {
        (result as VideoPlayerView).enableActivityObserver(true)
    }

    override fun resultFile(): File = BaseCameraActivity.getVideoResultFilePath()

    /**
     * Plays the file again each time a result is shown.
     */
    override fun show(file: File) = (result as VideoPlayerView).play(Uri.fromFile(file))
}
