/*
 * Small Kotlin helpers. They read colours, dimensions, drawables and strings through a view's
 * context, convert dp to pixels, show a short toast through the application context, and report
 * the screen size. The dp conversion and the screen size use the system display metrics, not a
 * view's own resources.
 */
package unnamed

import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.Toast
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import dorbevio.turizmo.rinkodara.com.turizmogidas.App

fun View.colorRes(@ColorRes id: Int): Int = ContextCompat.getColor(context, id)

fun View.dimenInt(@DimenRes id: Int): Int = resources.getDimensionPixelSize(id)

fun View.drawableRes(@DrawableRes id: Int): Drawable? = context.drawableRes(id)

fun Context.drawableRes(@DrawableRes id: Int): Drawable? = ContextCompat.getDrawable(this, id)

fun View.stringRes(@StringRes id: Int): String = context.getString(id)

fun Int.dpToPx(): Int = toFloat().dpToPx()

/**
 * Rounds to the nearest pixel: 10 dp at density 2.625 gives 26.25, which becomes 26.
 */
fun Float.dpToPx(): Int = Math.round(this * Resources.getSystem().displayMetrics.density)

/**
 * Without this name, the top-level function and Int.dpToPx would both compile to a static
 * dpToPx(int) in the same class, which the JVM rejects as a clash.
 */
@JvmName("dpToPxOf")
fun dpToPx(dp: Int): Int = dp.dpToPx()

fun toast(@StringRes id: Int) {
    Toast.makeText(App.getAppContext(), id, Toast.LENGTH_SHORT).show()
}

fun getScreenWidth(): Int = Resources.getSystem().displayMetrics.widthPixels

fun getScreenHeight(): Int = Resources.getSystem().displayMetrics.heightPixels
