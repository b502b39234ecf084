package dorbevio.turizmo.rinkodara.com.turizmogidas.activities

import android.Manifest
import android.view.View
import dorbevio.turizmo.rinkodara.com.turizmogidas.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TakePhotoActivityTest {

    @Test
    fun startsWithCaptureControlsWhenCameraPermitted() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        val activity = Robolectric.buildActivity(TakePhotoActivity::class.java).setup().get()

        for (id in listOf(R.id.camera, R.id.record_btn, R.id.flash_btn, R.id.switch_camera_btn, R.id.back_btn)) {
            assertEquals(View.VISIBLE, activity.findViewById<View>(id).visibility)
        }
    }
}
