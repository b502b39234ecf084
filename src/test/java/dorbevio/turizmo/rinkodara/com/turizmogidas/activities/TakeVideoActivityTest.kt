/*
 * Robolectric tests for the video capture screen. @Before installs ShadowCameraDevice, grants
 * camera and audio permissions, builds the activity and waits for the camera to open. @After tears
 * the activity and the camera's worker threads down. The tests cover the OFF/TORCH flash toggle,
 * where the recording counter moves and turns as the device tilts, and a full tap-to-start,
 * tap-to-stop recording whose saved file is compared with a resource video.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities

import android.Manifest
import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import camera.ShadowCameraDevice
import com.otaliastudios.cameraview.CameraView
import com.otaliastudios.cameraview.controls.Flash
import com.otaliastudios.cameraview.internal.WorkerHandler
import dorbevio.turizmo.rinkodara.com.turizmogidas.R
import dorbevio.turizmo.rinkodara.com.turizmogidas.StandIns
import dorbevio.turizmo.rinkodara.com.turizmogidas.Views.CameraRecordingCounter
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class TakeVideoActivityTest {
    private lateinit var controller: ActivityController<TakeVideoActivity>
    private lateinit var activity: TakeVideoActivity
    private lateinit var camera: CameraView

    @Before
    fun start() {
        ShadowCameraDevice.install()
        // Both permissions are granted before setup(), so the activity starts with them in place.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        controller = Robolectric.buildActivity(TakeVideoActivity::class.java).setup()
        activity = controller.get()
        camera = activity.findViewById(R.id.camera)
        // This is the same wait as in the photo tests: the options mark the camera as open, and
        // the pause and idle let the activity catch up.
        StandIns.idleUntil { camera.cameraOptions != null }
        Thread.sleep(300)
        ShadowLooper.idleMainLooper()
    }

    @After
    fun close() {
        controller.pause().stop().destroy()
        WorkerHandler.destroyAll()
    }

    private fun <T : View> view(id: Int) = activity.findViewById<T>(id)

    @Test
    fun flashTogglesBetweenOffAndTorch() {
        // The first click gives TORCH, so the screen starts with flash OFF and the two modes
        // alternate.
        val word = (view<ViewGroup>(R.id.flash_btn).getChildAt(1) as TextView)
        view<View>(R.id.flash_btn).performClick()
        assertEquals(Flash.TORCH, camera.flash)
        assertEquals("TORCH", word.text.toString())
        view<View>(R.id.flash_btn).performClick()
        assertEquals(Flash.OFF, camera.flash)
        assertEquals("OFF", word.text.toString())
    }

    @Test
    fun theCounterMovesToTheSideTheDeviceTurnsTo() {
        val counter = view<View>(R.id.recording_counter)
        fun params() = counter.layoutParams as ConstraintLayout.LayoutParams
        ShadowCameraDevice.tilt(9.8f, 0f)
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS)
        // Tilted right, the counter is pinned to the parent's end, with its start constraint
        // cleared, and turns 90 degrees. Tilted left, the two constraints swap and it turns -90.
        assertEquals(listOf(ConstraintLayout.LayoutParams.UNSET, ConstraintLayout.LayoutParams.PARENT_ID), listOf(params().startToStart, params().endToEnd))
        assertEquals(90f, counter.rotation, 0.01f)

        ShadowCameraDevice.tilt(-9.8f, 0f)
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS)
        assertEquals(listOf(ConstraintLayout.LayoutParams.PARENT_ID, ConstraintLayout.LayoutParams.UNSET), listOf(params().startToStart, params().endToEnd))
        assertEquals(-90f, counter.rotation, 0.01f)

        ShadowCameraDevice.tilt(0f, 9.8f)
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS)
        // Upright, the bottom constraint is cleared and the rotation returns to 0.
        assertEquals(ConstraintLayout.LayoutParams.UNSET, params().bottomToBottom)
        assertEquals(0f, counter.rotation, 0.01f)
    }

    @Test
    fun aTapRecordsWithTheControlsHiddenAndCountingDownUntilASecondTapTakesTheVideo() {
        // Deleting the file first keeps a file left by an earlier run from passing the byte
        // comparison at the end.
        val file = BaseCameraActivity.getVideoResultFilePath().apply { delete() }
        val counter = view<ViewGroup>(R.id.recording_counter)
        view<View>(R.id.record_btn).performClick()
        // Recording starts asynchronously, so the test waits for the counter to appear before
        // checking that the controls are hidden.
        StandIns.idleUntil { counter.visibility == View.VISIBLE }
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS)
        for (id in listOf(R.id.back_btn, R.id.flash_btn, R.id.switch_camera_btn)) assertEquals(View.GONE, view<View>(id).visibility)
        // The counter starts at 30 seconds and drops to 00:29 after one second of looper time.
        assertEquals("00:30", (counter.getChildAt(1) as TextView).text.toString())
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertEquals("00:29", (counter.getChildAt(1) as TextView).text.toString())
        // While recording, the record button shows the stop icon.
        assertEquals(R.drawable.icon_camera_stop, shadowOf(view<ImageView>(R.id.record_btn).drawable).createdFromResId)

        view<View>(R.id.record_btn).performClick()
        StandIns.idleUntil { activity.isFinishing }
        // After the second tap, the controls come back, the counter hides and the button returns
        // to the record icon.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS)
        for (id in listOf(R.id.back_btn, R.id.flash_btn, R.id.switch_camera_btn)) assertEquals(View.VISIBLE, view<View>(id).visibility)
        assertEquals(View.GONE, counter.visibility)
        assertEquals(R.drawable.camera_record_btn_video, shadowOf(view<ImageView>(R.id.record_btn).drawable).createdFromResId)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertArrayEquals(javaClass.getResourceAsStream("/camera/answer.mp4")!!.readBytes(), file.readBytes())

        // A counter that was stopped counts down again when the next recording starts.
        (counter as CameraRecordingCounter).startCounting()
        // The first idle runs what startCounting posts; one more second then takes the display
        // from 00:30 to 00:29.
        ShadowLooper.idleMainLooper()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertEquals("00:29", (counter.getChildAt(1) as TextView).text.toString())
    }
}
