/*
 * Robolectric tests for the photo capture screen, with the camera device installed through
 * ShadowCameraDevice. Each test builds the activity with start() and may wait with opened() until
 * the camera view reports its options. It then presses buttons and checks visibility, flash and
 * facing, permission requests, control rotation for device tilts, and the JPEG saved to the photo
 * result path. The controller field links start() to close(), which tears everything down after
 * each test.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.graphics.Color
import android.view.View
import android.widget.TextView
import camera.ShadowCameraDevice
import com.otaliastudios.cameraview.CameraView
import com.otaliastudios.cameraview.controls.Facing
import com.otaliastudios.cameraview.controls.Flash
import com.otaliastudios.cameraview.internal.WorkerHandler
import dorbevio.turizmo.rinkodara.com.turizmogidas.R
import dorbevio.turizmo.rinkodara.com.turizmogidas.StandIns
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.io.File

/** Native graphics, so that the pictures are real JPEGs with real pixels. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner::class)
class TakePhotoActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Null until start() runs, so close() copes with a test that failed before building the
     * activity.
     */
    private var controller: ActivityController<TakePhotoActivity>? = null

    private fun start(grant: Boolean = true): TakePhotoActivity {
        // Installed before setup(), so it is in place when the activity first starts its camera.
        ShadowCameraDevice.install()
        // Granting must come before setup(); without it, the activity comes up with record_btn
        // gone and a CAMERA request instead.
        if (grant) shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        controller = Robolectric.buildActivity(TakePhotoActivity::class.java).setup()
        return controller!!.get()
    }

    /** Closes the camera, whose engine thread cameraview keeps for the next screen. */
    @After
    fun close() {
        controller?.pause()?.stop()?.destroy()
        WorkerHandler.destroyAll()
    }

    private fun TakePhotoActivity.camera() = findViewById<CameraView>(R.id.camera)

    /** Waits until the camera has opened and the activity heard of it. */
    private fun TakePhotoActivity.opened() = apply {
        // A non-null cameraOptions shows that the camera has opened. The pause and idle that
        // follow let work the activity posted to the main looper run before tests read flash or
        // facing.
        StandIns.idleUntil { camera().cameraOptions != null }
        Thread.sleep(300)
        ShadowLooper.idleMainLooper()
    }

    /**
     * Reads the mode name from the second child of flash_btn, which tests compare with Flash.name,
     * such as "OFF".
     */
    private fun TakePhotoActivity.flashWord() =
        (findViewById<View>(R.id.flash_btn) as android.view.ViewGroup).getChildAt(1).let { (it as TextView).text.toString() }

    @Test
    fun startsWithCaptureControlsWhenCameraPermitted() {
        val activity = start()
        for (id in listOf(R.id.camera, R.id.record_btn, R.id.flash_btn, R.id.switch_camera_btn, R.id.back_btn)) {
            assertEquals(View.VISIBLE, activity.findViewById<View>(id).visibility)
        }
    }

    @Test
    fun asksForThePermissionAgainFromTheSnackbarUntilGranted() {
        val activity = start(grant = false)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.record_btn).visibility)
        assertEquals(listOf(Manifest.permission.CAMERA), shadowOf(activity).lastRequestedPermission.requestedPermissions.toList())

        // The denial is delivered straight to the activity with request code 10, the code its own
        // request uses, as the requestCode check below confirms.
        activity.onRequestPermissionsResult(10, arrayOf(Manifest.permission.CAMERA), intArrayOf(PackageManager.PERMISSION_DENIED))
        ShadowLooper.idleMainLooper()
        val tryAgain = activity.window.decorView.findViewById<TextView>(com.google.android.material.R.id.snackbar_action)
        assertEquals("Try again", tryAgain.text.toString())
        val firstRequest = shadowOf(activity).lastRequestedPermission
        tryAgain.performClick()
        // This is an identity check, because a repeated request has the same content; only a new
        // object proves that the snackbar asked again.
        assertTrue(firstRequest !== shadowOf(activity).lastRequestedPermission)
        assertEquals(10, shadowOf(activity).lastRequestedPermission.requestCode)

        // The grant goes in first, so any permission check inside the callback sees it.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        activity.onRequestPermissionsResult(10, arrayOf(Manifest.permission.CAMERA), intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.record_btn).visibility)
    }

    @Test
    fun flashCyclesThroughTheReportedModesAndIsOffAndHiddenOnTheFrontCamera() {
        val activity = start().opened()
        val modes = activity.camera().cameraOptions!!.supportedFlash
        val seen = mutableListOf<Flash>()
        // n + 1 clicks visit all n modes and then wrap around: with three modes the states are a,
        // b, c, a, so the first and last seen are equal.
        repeat(modes.size + 1) {
            activity.findViewById<View>(R.id.flash_btn).performClick()
            seen.add(activity.camera().flash)
            assertEquals(activity.camera().flash.name, activity.flashWord())
        }
        assertEquals(modes.toSet(), seen.toSet())
        assertEquals(seen.first(), seen.last())

        // The front camera forces flash OFF and hides its button, and switching back shows the
        // button again.
        activity.findViewById<View>(R.id.switch_camera_btn).performClick()
        assertEquals(Facing.FRONT, activity.camera().facing)
        assertEquals(Flash.OFF, activity.camera().flash)
        assertEquals("OFF", activity.flashWord())
        assertEquals(View.GONE, activity.findViewById<View>(R.id.flash_btn).visibility)
        activity.findViewById<View>(R.id.switch_camera_btn).performClick()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.flash_btn).visibility)
    }

    @Test
    fun controlsTurnWithTheDevice() {
        val activity = start()
        // Gravity of 9.8 along x turns the controls to 90 or -90 degrees, depending on its sign;
        // along y they stay upright at 0.
        for ((x, y, degree) in listOf(Triple(9.8f, 0f, 90f), Triple(-9.8f, 0f, -90f), Triple(0f, 9.8f, 0f))) {
            ShadowCameraDevice.tilt(x, y)
            // Half a second of looper time lets the rotation settle before it is read.
            ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS)
            for (id in listOf(R.id.back_btn, R.id.flash_btn, R.id.switch_camera_btn)) {
                assertEquals(degree, activity.findViewById<View>(id).rotation, 0.01f)
            }
        }
    }

    /**
     * Taps record and waits for the activity to finish. It then checks RESULT_OK and that the
     * result URI points at the shared photo result path, and returns that file.
     */
    private fun takePicture(activity: TakePhotoActivity): File {
        activity.findViewById<View>(R.id.record_btn).performClick()
        StandIns.idleUntil { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val file = File(shadowOf(activity).resultIntent.data!!.path!!)
        assertEquals(BaseCameraActivity.getPhotoResultFilePath(), file)
        return file
    }

    @Test
    fun savesAPictureFromTheBackCameraAsTaken() {
        val back = takePicture(start().opened()).readBytes().let { BitmapFactory.decodeByteArray(it, 0, it.size) }
        // Pixel 10 of the middle row samples the left edge of the decoded JPEG, which must be
        // strongly red for the back camera.
        assertTrue(Color.red(back.getPixel(10, back.height / 2)) > 200)
    }

    @Test
    fun mirrorsAPictureFromTheFrontCamera() {
        val activity = start().opened()
        activity.findViewById<View>(R.id.switch_camera_btn).performClick()
        // Switching facing opens the camera again, so the test waits for it a second time before
        // taking the picture.
        activity.opened()
        val front = takePicture(activity).readBytes().let { BitmapFactory.decodeByteArray(it, 0, it.size) }
        // The same left-edge point is now expected to be blue instead of red, which is the check
        // the test name counts as mirroring.
        assertTrue(Color.blue(front.getPixel(10, front.height / 2)) > 200)
    }
}
