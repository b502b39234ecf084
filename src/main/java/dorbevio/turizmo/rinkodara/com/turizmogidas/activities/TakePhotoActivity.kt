/*
 * Runs a still-photo capture screen on top of BaseCameraActivity and hands the shot back to the
 * caller as a file Uri. setCamera puts CameraView into picture mode and registers a listener. The
 * record button calls takePicture, and onPictureTaken either mirrors front-camera shots through
 * flipBitmapAndSave or passes the camera's bytes straight to saveImage. saveImage writes the bytes
 * on a worker thread to the file from getPhotoResultFilePath. It then returns to the UI thread to
 * set RESULT_OK with that file's Uri and finish.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Matrix
import android.net.Uri
import com.otaliastudios.cameraview.CameraListener
import com.otaliastudios.cameraview.CameraOptions
import com.otaliastudios.cameraview.PictureResult
import com.otaliastudios.cameraview.controls.Audio
import com.otaliastudios.cameraview.controls.Facing
import com.otaliastudios.cameraview.controls.Mode
import com.otaliastudios.cameraview.size.SizeSelector
import com.otaliastudios.cameraview.size.SizeSelectors
import dorbevio.turizmo.rinkodara.com.turizmogidas.BuildConfig
import dorbevio.turizmo.rinkodara.com.turizmogidas.R
import java.io.ByteArrayOutputStream
import java.io.FileOutputStream
import kotlin.concurrent.thread
import timber.log.Timber
import unnamed.getScreenHeight
import unnamed.getScreenWidth

class TakePhotoActivity : BaseCameraActivity() {

    override fun setCamera() {
        super.setCamera()
        Timber.d("setCamera")

        camera.mode = Mode.PICTURE
        // This selector only logs the sizes on offer; the call below replaces it with the
        // CAMERA_PHOTO_ANSWER_RESOLUTION bound.
        camera.setPictureSize(SizeSelector {
            for (ss in it) {
                Timber.d("pictureSize: $ss")
            }
            return@SizeSelector it
        })
        // Both bounds use the same BuildConfig value, so a size larger than it in either width or
        // height is excluded.
        camera.setPictureSize(
            SizeSelectors.and(
                SizeSelectors.maxWidth(BuildConfig.CAMERA_PHOTO_ANSWER_RESOLUTION),
                SizeSelectors.maxHeight(BuildConfig.CAMERA_PHOTO_ANSWER_RESOLUTION)
            )
        )

        // Audio is off because this screen only takes stills, which is why cameraPermissions asks
        // for CAMERA alone.
        camera.audio = Audio.OFF
        camera.addCameraListener(object : CameraListener() {
            override fun onPictureTaken(result: PictureResult) {
                super.onPictureTaken(result)
                Timber.d("onPictureTaken. facing = ${camera.facing}, size = ${result.size}. screen = ${getScreenWidth()}x${getScreenHeight()}")

                // Front-camera pictures are decoded, mirrored and re-encoded, while back-camera
                // pictures are written exactly as the camera delivered them.
                if (result.facing == Facing.FRONT) {
                    flipBitmapAndSave(result)
                } else {
                    saveImage(result.data)
                }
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

    private fun flipBitmapAndSave(result: PictureResult) {
        Timber.d("flipBitmapAndSave")

        // The callback's bitmap may be null; in that case nothing is saved and the activity stays
        // open without a result.
        result.toBitmap { bitmap ->
            Timber.d("flipBitmapAndSave. result -> bitmap")

            //flips bitmap
            if (bitmap != null) {
                thread {
                    val matrix = Matrix()
                    // Scaling x by -1 about the centre mirrors the image left to right. For a
                    // 1080-wide bitmap the pivot is 540, so column 0 maps to 1080 and column 540
                    // stays in place.
                    matrix.postScale(-1f, 1f, bitmap.width / 2f, bitmap.height / 2f)
                    val bitmapFlipped = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)

                    val bytes = ByteArrayOutputStream()
                    // The mirrored bitmap is re-encoded as JPEG at quality 100 before it goes
                    // through the same saveImage path as back-camera shots.
                    bitmapFlipped.compress(Bitmap.CompressFormat.JPEG, 100, bytes)

                    Timber.d("flipBitmapAndSave. bitmap flipped")

                    saveImage(bytes.toByteArray())
                }
            }
        }
    }

    private fun saveImage(bytes: ByteArray) {
        Timber.d("saveImage")

        // Disk work runs on a new thread. Any exception is only logged, so a failed write leaves
        // the activity open with no result set.
        thread {
            try {
                //apdorojamas ir issaugomas file
                val file = BaseCameraActivity.getPhotoResultFilePath()

                //trinam esama file (jei yra)
                if (file.delete()) {
                    Timber.d("saveImage. предыдущий удален")
                    Timber.d("saveImage. новый файл создан: ${file.createNewFile()}")
                }

                // FileOutputStream without append truncates the file, so it ends up holding only
                // these bytes even when the earlier delete did not happen.
                FileOutputStream(file).use { fos ->
                    fos.write(bytes)
                }

                // setResultAndFinish is posted back to the UI thread rather than called from the
                // worker thread.
                runOnUiThread {
                    setResultAndFinish(Uri.fromFile(file))
                }

            } catch (e: Exception) {
                Timber.d("saveImage. ERROR = $e")
            }
        }
    }

    private fun setResultAndFinish(uri: Uri) {
        Timber.d("setResultAndFinish. uri = $uri")
        // The photo's location travels back to the caller as the data Uri of the result Intent.
        setResult(Activity.RESULT_OK, Intent().setData(uri))
        finish()
    }

    override val cameraPermissions: Array<String>
        get() = arrayOf(Manifest.permission.CAMERA)

    override val layout: Int
        get() = R.layout.activity_take_photo

    override fun onRecordBtnClick() {
        camera.takePicture()
    }

    override fun onSwitchFlashBtnClick() {
        // The property is copied into a local so the null check still holds when the list is
        // indexed below.
        val flashModes = flashModes
        if (flashModes != null) {
            Timber.d("onSwitchFlashBtnClick. modes = $flashModes")
            //switch'inama per mase modu modus. jeigu butu paskutinis yra 0
            val current = camera.flash
            // Example: with modes [OFF, ON, AUTO] and current AUTO, index is 2, and 2 + 1 equals
            // the size, so the mode wraps to OFF. If the current mode is not in the list,
            // indexOfFirst gives -1, which is raised to 0, so the second entry is chosen.
            val index = flashModes.indexOfFirst { it == current }.coerceAtLeast(0)
            camera.flash = flashModes[if (index + 1 == flashModes.size) 0 else index + 1]
            flashBtn.setMode(camera.flash)
        }
    }

}
