/*
 * A flash toggle for the camera that shows an icon with a text label below it. Both child views
 * are built in code rather than inflated from a layout. setMode sets the icon and label for each
 * Flash value. TORCH reuses the icon used for ON, so only its label tells the two modes apart.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.Views

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.otaliastudios.cameraview.controls.Flash
import dorbevio.turizmo.rinkodara.com.turizmogidas.R
import unnamed.colorRes
import unnamed.dimenInt
import unnamed.drawableRes

class CameraFlashView(context: Context, attributeSet: AttributeSet) :
	FrameLayout(context, attributeSet) {
	private val flashIcon: ImageView
	private val flashText: TextView

	/**
	 * The icon is a square sized from a dimension resource and centred at the top.
	 */
	init {
		flashIcon = ImageView(context).apply {
			val iconSize = dimenInt(R.dimen.camera_flash_btn_icon_size)
			layoutParams = FrameLayout.LayoutParams(
				iconSize,
				iconSize
			).apply {
				gravity = Gravity.CENTER_HORIZONTAL
			}
			addView(this)
		}
		flashText = TextView(context).apply {
			setTextColor(colorRes(R.color.white))
			textSize = 15f
			layoutParams = LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
				// The label is pinned to the bottom centre, so the view must be tall enough for
				// the icon and the text not to overlap.
				gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
			}
			addView(this)
		}
		// Starts in the OFF state so the view never shows blank before a camera mode is set.
		setMode(Flash.OFF)
	}

	fun setMode(flash: Flash) {
		when (flash) {
			Flash.ON -> {
				flashIcon.setImageDrawable(drawableRes(R.drawable.camera_flash_on))
				flashText.text = "ON"
			}
			Flash.OFF -> {
				flashIcon.setImageDrawable(drawableRes(R.drawable.camera_flash_off))
				flashText.text = "OFF"
			}
			Flash.AUTO -> {
				flashIcon.setImageDrawable(drawableRes(R.drawable.camera_flash_auto))
				flashText.text = "AUTO"
			}
			Flash.TORCH -> {
				flashIcon.setImageDrawable(drawableRes(R.drawable.camera_flash_on))
				flashText.text = "TORCH"
			}
		}
	}
}
