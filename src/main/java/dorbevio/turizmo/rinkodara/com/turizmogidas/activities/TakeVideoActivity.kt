/*
 * Runs a video capture screen on top of BaseCameraActivity. It records a snapshot video into
 * getVideoResultFilePath and finishes with RESULT_OK when the library reports the finished video.
 * setCamera switches CameraView to video with audio and installs a listener that drives the UI.
 * When recording starts, the back, flash and switch buttons fade out and the counter starts; when
 * recording ends, they fade back in. The record button toggles recording, and both back and
 * onPause also stop it. Rotation events from the base class also move and turn the recording
 * counter.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities

import android.Manifest
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.net.Uri
import android.view.View
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.ConstraintSet.BOTTOM
import androidx.constraintlayout.widget.ConstraintSet.END
import androidx.constraintlayout.widget.ConstraintSet.PARENT_ID
import androidx.constraintlayout.widget.ConstraintSet.START
import androidx.constraintlayout.widget.ConstraintSet.TOP
import com.otaliastudios.cameraview.CameraListener
import com.otaliastudios.cameraview.CameraOptions
import com.otaliastudios.cameraview.VideoResult
import com.otaliastudios.cameraview.controls.Audio
import com.otaliastudios.cameraview.controls.Flash
import com.otaliastudios.cameraview.controls.Mode
import dorbevio.turizmo.rinkodara.com.turizmogidas.BuildConfig
import dorbevio.turizmo.rinkodara.com.turizmogidas.R
import dorbevio.turizmo.rinkodara.com.turizmogidas.Views.CameraRecordingCounter
import timber.log.Timber
import unnamed.drawableRes
import unnamed.dpToPx

class TakeVideoActivity : BaseCameraActivity() {

    /**
     * The view is looked up lazily, on first use, instead of when the activity is constructed.
     */
    private val recordingCounter: CameraRecordingCounter by lazy { findViewById<CameraRecordingCounter>(R.id.recording_counter) }

    override fun checkIfNeedToRotateButtons(degree: Float) {
        super.checkIfNeedToRotateButtons(degree)
        Timber.d("rotate counter. degree: $degree")
        rotateRecordingCounter(degree)
    }

    /**
     * Each branch clones the current root constraints so only the counter's constraints change. It
     * then clears the edge the counter should leave, re-anchors the counter and rotates it. At 90
     * degrees the counter sits against the end edge, centred vertically. At -90 it sits against
     * the start edge. Any other angle, including 0 and 180, puts it at the top, centred
     * horizontally and 30 dp down.
     */
    private fun rotateRecordingCounter(degree: Float) {

        when (degree) {
            90f -> {

                val set = ConstraintSet()
                set.clone(root)
                // START is cleared because the default branch anchors it; with only END connected
                // horizontally, the counter is pinned to the end edge instead of centred.
                set.clear(recordingCounter.id, START)
                set.connect(recordingCounter.id, END, PARENT_ID, END)
                set.connect(recordingCounter.id, TOP, PARENT_ID, TOP)
                set.connect(recordingCounter.id, BOTTOM, PARENT_ID, BOTTOM)
                set.setMargin(recordingCounter.id, TOP, 0)
                set.setMargin(recordingCounter.id, END, 0)
                set.setRotation(recordingCounter.id, degree)
                set.applyTo(root)
            }
            -90f -> {

                val set = ConstraintSet()
                set.clone(root)
                // END is cleared for the same reason, leaving only START so the counter hugs the
                // start edge.
                set.clear(recordingCounter.id, END)
                set.connect(recordingCounter.id, START, PARENT_ID, START)
                set.connect(recordingCounter.id, TOP, PARENT_ID, TOP)
                set.connect(recordingCounter.id, BOTTOM, PARENT_ID, BOTTOM)
                set.setMargin(recordingCounter.id, TOP, 0)
                set.setMargin(recordingCounter.id, START, 0)
                set.setRotation(recordingCounter.id, degree)
                set.applyTo(root)
            }
            else -> {

                val set = ConstraintSet()
                set.clone(root)
                // Clearing BOTTOM removes the vertical centring that the rotated branches set, so
                // the top margin places the counter near the top.
                set.clear(recordingCounter.id, BOTTOM)
                set.connect(recordingCounter.id, END, PARENT_ID, END)
                set.connect(recordingCounter.id, TOP, PARENT_ID, TOP)
                set.connect(recordingCounter.id, START, PARENT_ID, START)
                set.setMargin(recordingCounter.id, TOP, dpToPx(30))
                set.setRotation(recordingCounter.id, degree)
                set.applyTo(root)
            }
        }
    }

    override fun setCamera() {
        super.setCamera()
        Timber.d("setCamera")

        camera.mode = Mode.VIDEO
        // These limits apply to takeVideoSnapshot, which is the capture call that onRecordBtnClick
        // uses.
        camera.setSnapshotMaxWidth(BuildConfig.CAMERA_VIDEO_ANSWER_RESOLUTION)
        camera.setSnapshotMaxHeight(BuildConfig.CAMERA_VIDEO_ANSWER_RESOLUTION)

        // Recording audio is why cameraPermissions asks for RECORD_AUDIO as well as CAMERA.
        camera.audio = Audio.ON
        camera.addCameraListener(object : CameraListener() {
            override fun onVideoTaken(result: VideoResult) {
                super.onVideoTaken(result)
                Timber.d("onVideoTaken. file = ${Uri.fromFile(result.file)}")
                // Unlike the photo screen, the result Intent carries no data Uri; the video is in
                // the file that was passed to takeVideoSnapshot.
                setResultAndFinish()
            }

            override fun onVideoRecordingStart() {
                super.onVideoRecordingStart()
                Timber.d("onVideoRecordingStart")

                // The buttons fade over 150 ms and are set GONE only when the fade ends, so the
                // fade stays visible and the hidden buttons cannot be tapped while recording.
                val set = AnimatorSet()
                set.playTogether(
                    ObjectAnimator.ofFloat(backBtn, "alpha", 1f, 0f),
                    ObjectAnimator.ofFloat(flashBtn, "alpha", 1f, 0f),
                    ObjectAnimator.ofFloat(switchBtn, "alpha", 1f, 0f)
                )
                set.addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)
                        backBtn.visibility = View.GONE
                        flashBtn.visibility = View.GONE
                        switchBtn.visibility = View.GONE
                    }
                })
                set.duration = 150
                set.start()

                // The counter and the stop icon are started together with the fade, so they do not
                // wait for it to finish.
                recordingCounter.startCounting()
                recordBtn.setImageDrawable(drawableRes(R.drawable.icon_camera_stop))
            }

            override fun onVideoRecordingEnd() {
                super.onVideoRecordingEnd()
                Timber.d("onVideoRecordingEnd")

                val set = AnimatorSet()
                set.playTogether(
                    ObjectAnimator.ofFloat(backBtn, "alpha", 0f, 1f),
                    ObjectAnimator.ofFloat(switchBtn, "alpha", 0f, 1f),
                    ObjectAnimator.ofFloat(flashBtn, "alpha", 0f, 1f)
                )
                // Visibility is restored when the 100 ms fade starts, so the buttons are visible
                // while their alpha rises. The flash button is left to checkFlashBtnVisibility
                // rather than forced visible.
                set.addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationStart(animation: Animator) {
                        super.onAnimationStart(animation)
                        backBtn.visibility = View.VISIBLE
                        switchBtn.visibility = View.VISIBLE

                        checkFlashBtnVisibility()
                    }
                })
                set.duration = 100
                set.start()

                recordingCounter.stopCounting()
                recordBtn.setImageDrawable(drawableRes(R.drawable.camera_record_btn_video))
            }

            override fun onCameraClosed() {
                super.onCameraClosed()
                Timber.d("onCameraClosed")
            }

            override fun onCameraOpened(options: CameraOptions) {
                super.onCameraOpened(options)
                Timber.d("onCameraOpened")
            }
        })
    }

    override fun onBackPressed() {
        // While recording, back stops the video instead of leaving; the finished video then
        // arrives through onVideoTaken.
        if (camera.isTakingVideo) {
            camera.stopVideo()
        } else {
            super.onBackPressed()
        }
    }

    override fun onPause() {
        super.onPause()

        Timber.d("onPause. isTakingVideo: ${camera.isTakingVideo}")

        // A recording in progress is stopped when the activity leaves the foreground.
        if (camera.isTakingVideo) {
            camera.stopVideo()
        }
    }

    private fun setResultAndFinish() {
        Timber.d("setResultAndFinish")
        setResult(Activity.RESULT_OK)
        finish()
    }

    override val cameraPermissions: Array<String>
        get() = arrayOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)

    override val layout: Int
        get() = R.layout.activity_take_video

    override fun onRecordBtnClick() {
        if (camera.isTakingVideo) {
            camera.stopVideo()
        } else {
            // 30000 is the maximum duration in milliseconds, so a recording stops by itself after
            // 30 seconds.
            camera.takeVideoSnapshot(getVideoResultFilePath(), 30000)
        }
    }

    override fun onSwitchFlashBtnClick() {
        if (flashModes != null) {
            Timber.d("onSwitchFlashBtnClick. modes = $flashModes")

            // Here only OFF and TORCH alternate, whatever flashModes holds; flashModes is only
            // checked for null. Any current mode other than OFF switches to OFF.
            camera.flash = if (camera.flash == Flash.OFF) Flash.TORCH else Flash.OFF
            flashBtn.setMode(camera.flash)
        }
    }
}
