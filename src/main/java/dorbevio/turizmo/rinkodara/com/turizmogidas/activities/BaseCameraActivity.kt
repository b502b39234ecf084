/*
 * Builds a base camera screen on the CameraView library. onCreate inflates the subclass layout and
 * hides the controls that need permissions. It then either configures the camera right away or
 * asks for the subclass's permission list, and on a grant setCamera runs from the permission
 * callback. setCamera ties the camera to the activity lifecycle, shows the hidden controls, syncs
 * the flash button with the lens facing and creates an orientation listener that rotates the
 * buttons; onResume and onPause switch that listener on and off. The companion object resolves
 * where photo and video results are written.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities

import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.OrientationEventListener
import android.view.View
import android.widget.ImageView
import androidx.annotation.RequiresApi
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.Group
import androidx.constraintlayout.widget.Guideline
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.google.android.material.snackbar.Snackbar
import com.otaliastudios.cameraview.CameraException
import com.otaliastudios.cameraview.CameraListener
import com.otaliastudios.cameraview.CameraOptions
import com.otaliastudios.cameraview.CameraView
import com.otaliastudios.cameraview.controls.Facing
import com.otaliastudios.cameraview.controls.Flash
import dorbevio.turizmo.rinkodara.com.turizmogidas.App
import dorbevio.turizmo.rinkodara.com.turizmogidas.R
import dorbevio.turizmo.rinkodara.com.turizmogidas.Views.CameraFlashView
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.CameraErrorHandler
import java.io.File
import timber.log.Timber

abstract class BaseCameraActivity : AppCompatActivity() {
  protected lateinit var switchBtn: ImageView
  private lateinit var permissionsDependentGroup: Group
  protected lateinit var flashBtn: CameraFlashView
  protected lateinit var backBtn: ImageView
  /**
   * Lazy lookups cache the first result, so these must only be read after setContentView has run
   * in onCreate.
   */
  protected val camera: CameraView by lazy { findViewById<CameraView>(R.id.camera) }
  protected val root: ConstraintLayout by lazy { findViewById<ConstraintLayout>(R.id.root) }
  /**
   * Stays null until onCameraOpened copies the opened camera's supported flash modes into it.
   */
  protected var flashModes: List<Flash>? = null
  private var orientationEventListener: OrientationEventListener? = null

  /**
   * Only logs the camera view's scale and old and new bounds on each layout pass; it does not
   * change the layout.
   */
  private val cameraOnLayoutChangeListener = object : View.OnLayoutChangeListener {
    override fun onLayoutChange(
        v: View,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        oldLeft: Int,
        oldTop: Int,
        oldRight: Int,
        oldBottom: Int
    ) {
      Timber.d("scale = ${v.scaleX}. new {left = $left, right = $right, top = $top, bottom = $bottom}. old {left = $oldLeft, right = $oldRight, top = $oldTop, bottom = $oldBottom}")
    }
  }

  abstract val layout: Int
  abstract val cameraPermissions: Array<String>
  /**
   * Starts at -1f, which no orientation band maps to, so the first reading always differs and
   * applies an initial rotation.
   */
  private var lastHandledDegree: Float = -1f


  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    Timber.d("onCreate")
    // The layout must be set before any lookup below. The group stays hidden until setCamera runs,
    // so controls that need the camera stay invisible while permissions are missing.
    setContentView(layout)
    permissionsDependentGroup = findViewById(R.id.permissions_dependent_group)
    permissionsDependentGroup.visibility = View.GONE
    initViews()
    // Every permission in cameraPermissions must already be granted to skip the request; if one is
    // missing, setup is deferred to onRequestPermissionsResult.
    if (isCameraPermissionGranted()) {
      setCamera()
    } else {
      requestCameraPermissions(PHOTO_PERMISSIONS_REQUEST_CODE)
    }
  }

  abstract fun onRecordBtnClick()

  protected val recordBtn: ImageView by lazy { findViewById<ImageView>(R.id.record_btn) }

  private fun initViews() {
    // Reading recordBtn here is its first access, so the lazy lookup resolves against the layout
    // just set.
    recordBtn.setOnClickListener { onRecordBtnClick() }
    // The flash button starts hidden; checkFlashBtnVisibility in setCamera decides whether it
    // appears.
    flashBtn = findViewById<CameraFlashView>(R.id.flash_btn).apply {
      visibility = View.GONE
      setOnClickListener { onSwitchFlashBtnClick() }
    }
    switchBtn = findViewById(R.id.switch_camera_btn)
    switchBtn.setOnClickListener { onSwitchCameraBtnClick() }
    backBtn = findViewById(R.id.back_btn)
    backBtn.setOnClickListener { finish() }
  }

  abstract fun onSwitchFlashBtnClick()

  private val navigationBarBorder: Guideline by lazy { findViewById<Guideline>(R.id.navigation_bar_border) }

  @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
  private fun applyScreenInsets() {
    Timber.d("applyScreenInsets")
    this.window?.decorView?.setOnApplyWindowInsetsListener { v, insets ->
      val navigationBarHeight = insets.systemWindowInsetBottom
      Timber.d("setScreenInsets. navigationBarHeight = $navigationBarHeight")
      ConstraintSet().also {
        it.clone(root)
        it.setGuidelineEnd(navigationBarBorder.id, navigationBarHeight)
        it.applyTo(root)
      }
      insets
    }
  }

  @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
  protected open fun setCamera() {
    camera.apply {
      // Binding to the activity lets CameraView open and close the camera with the activity
      // lifecycle instead of through explicit calls here.
      setLifecycleOwner(this@BaseCameraActivity)
      addOnLayoutChangeListener(cameraOnLayoutChangeListener)
      addCameraListener(object : CameraListener() {
        override fun onCameraOpened(options: CameraOptions) {
          super.onCameraOpened(options)
          Timber.d("onCameraOpened")
          checkFlashIfAvailable(options.supportedFlash)
          logCameraParams(camera)
        }

        override fun onCameraError(exception: CameraException) {
          CameraErrorHandler(this@BaseCameraActivity).handle(exception)
        }
      })
    }
    // Controls are shown only once the camera is configured, which happens only after permissions
    // are confirmed.
    permissionsDependentGroup.visibility = View.VISIBLE
    checkFlashBtnVisibility()
    // The listener is only created here; it begins receiving readings when onResume calls enable.
    startListenOrientation()
  }

  @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
  private fun startListenOrientation() {
    Timber.d("startListenOrientation")
    orientationEventListener = object : OrientationEventListener(this) {
      override fun onOrientationChanged(orientation: Int) {
        // Maps the sensor angle onto three button rotations. For example, 100 falls in 45..144 and
        // gives -90, and 250 falls in 230..299 and gives 90. Readings outside every band, such as
        // the listener's unknown value of -1, fall through to 0, as do the upright and upside-down
        // bands.
        val newDegree =
            //Portrait
            if ((orientation in 0..44 || orientation in 145..229 || orientation in 300..360)) {
              0f
            } else if ((orientation in 45..144)) {
              -90f
            } else if ((orientation in 230..299)) {
              90f
            } else {
              0f
            }
        // Animations start only when the band changes, so small tilts inside one band do not
        // restart them.
        if (lastHandledDegree != newDegree) {
          lastHandledDegree = newDegree
          checkIfNeedToRotateButtons(newDegree)
        }
      }
    }
  }

  internal fun checkFlashIfAvailable(supportedFlash: Collection<Flash>) {
    flashModes = supportedFlash.toList()
  }

  internal fun logCameraParams(cameraView: CameraView) {
    Timber.d("snapshot max size: ${cameraView.snapshotMaxWidth}x${cameraView.snapshotMaxHeight}\n")
    Timber.d("snapshotSize = ${cameraView.snapshotSize}")
    Timber.d("layoutParams = ${cameraView.layoutParams.width}x${cameraView.layoutParams.height}")
  }

  private fun onSwitchCameraBtnClick() {
    camera.toggleFacing()
    checkFlashBtnVisibility()
  }

  /**
   * The front lens gets flash forced off on both the button state and the camera before the button
   * is hidden. That way switching back does not carry over a flash mode the user can no longer
   * see.
   */
  protected fun checkFlashBtnVisibility() {
    if (camera.facing == Facing.FRONT) {
      flashBtn.setMode(Flash.OFF)
      camera.flash = Flash.OFF
      flashBtn.visibility = View.GONE
    } else {
      flashBtn.visibility = View.VISIBLE
    }
  }

  /**
   * Each of the three buttons animates to the same absolute angle over 200 ms; subclasses can
   * override this to rotate more views.
   */
  protected open fun checkIfNeedToRotateButtons(degree: Float) {
    backBtn.animate().rotation(degree).setDuration(200).start()
    flashBtn.animate().rotation(degree).setDuration(200).start()
    switchBtn.animate().rotation(degree).setDuration(200).start()
  }

  @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
  override fun onResume() {
    super.onResume()
    orientationEventListener?.enable()
  }

  @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
  override fun onPause() {
    super.onPause()
    orientationEventListener?.disable()
  }

  private fun requestCameraPermissions(permissionRequestCode: Int) {
    Timber.d("requestCameraPermissions")
    ActivityCompat.requestPermissions(this, cameraPermissions, permissionRequestCode)
  }

  /**
   * Returns true for an empty permission array, because all() over no elements is true.
   */
  private fun isCameraPermissionGranted(): Boolean = cameraPermissions.all {
    ContextCompat.checkSelfPermission(this, it) ==
        PackageManager.PERMISSION_GRANTED
  }

  @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
  override fun onRequestPermissionsResult(
      requestCode: Int,
      permissions: Array<String>,
      grantResults: IntArray
  ) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    // Success is judged by checking the permissions again rather than by reading grantResults, so
    // setup runs only if every listed permission is now granted.
    if (requestCode == PHOTO_PERMISSIONS_REQUEST_CODE || requestCode == VIDEO_PERMISSIONS_REQUEST_CODE) {
      Timber.d("onRequestPermissionsResult")
      if (isCameraPermissionGranted()) {
        setCamera()
      } else {
        showSnackbarPermissionsFailed(requestCode)
      }
    }
  }

  /**
   * The snackbar stays until dismissed, and its action repeats the request with the same code, so
   * a later grant still reaches setCamera.
   */
  private fun showSnackbarPermissionsFailed(requestCode: Int) {
    Snackbar.make(
        this,
        root,
        "Camera permissions not granted by the user.",
        Snackbar.LENGTH_INDEFINITE
    ).setAction("Try again") {
      requestCameraPermissions(requestCode)
    }.show()
  }

  companion object {
    private const val VIDEO_PERMISSIONS_REQUEST_CODE = 11
    private const val PHOTO_PERMISSIONS_REQUEST_CODE = 10
    private const val VIDEO_FILE_NAME = "video_result.mp4"
    private const val PHOTO_FILE_NAME = "photo_result.jpg"

    fun getVideoResultFilePath(): File = File(getFileDirectory(), VIDEO_FILE_NAME)

    fun getPhotoResultFilePath(): File = File(getFileDirectory(), PHOTO_FILE_NAME)

    /**
     * On API 21 and above it uses a folder named after the app_name string inside the first
     * external media directory, creating it if needed. It returns the internal files directory
     * when no media directory exists or the folder could not be created.
     */
    private fun getFileDirectory(): File {
      var result: File? = null
      if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
        val directory = App.getInstance().externalMediaDirs.firstOrNull()
        if (directory != null) {
          result = File(
              directory,
              App.getAppContext().getString(R.string.app_name)
          ).apply { mkdirs() }
        }
      }

      // exists() is checked because mkdirs() failing is not otherwise handled.
      return if ((result == null) || !result.exists()) App.getAppContext().filesDir else result
    }

  }
}
