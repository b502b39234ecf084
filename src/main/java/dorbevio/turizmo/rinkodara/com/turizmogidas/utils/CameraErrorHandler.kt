/*
 * Logs a camera failure through Timber and shows it in a long toast, with an English description
 * of the reason code put into the camera_error string.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.utils

import android.app.Activity
import android.widget.Toast
import com.otaliastudios.cameraview.CameraException
import dorbevio.turizmo.rinkodara.com.turizmogidas.R
import timber.log.Timber

class CameraErrorHandler(private val activity: Activity) {
    fun handle(exception: CameraException) {
        Timber.e(exception, "camera error, reason = ${exception.reason}")
        val message = activity.getString(R.string.camera_error, reasonText(exception.reason))
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show()
    }

    /**
     * Reason codes outside the six listed here are shown as "unknown error".
     */
    private fun reasonText(reason: Int): String = when (reason) {
        CameraException.REASON_NO_CAMERA -> "no camera"
        CameraException.REASON_FAILED_TO_CONNECT -> "could not connect"
        CameraException.REASON_FAILED_TO_START_PREVIEW -> "no preview"
        CameraException.REASON_DISCONNECTED -> "disconnected"
        CameraException.REASON_PICTURE_FAILED -> "picture failed"
        CameraException.REASON_VIDEO_FAILED -> "video failed"
        else -> "unknown error"
    }
}
