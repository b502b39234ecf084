/*
 * Shows a recording countdown as a small dot beside white mm:ss text, and stays hidden until
 * startCounting() is called. startCounting() makes the row visible. It then launches a main-thread
 * coroutine in the view's own scope that rewrites the text from getCurrent() once a second,
 * starting at 30 and counting down. stopCounting() hides the row and cancels that coroutine, but
 * keeps the scope, so the two calls can be paired again on the same view.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.Views

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat

import dorbevio.turizmo.rinkodara.com.turizmogidas.R

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

import timber.log.Timber

import unnamed.dpToPx

/**
 * All three constructors call initViews(), so the children exist however the view is created.
 */
class CameraRecordingCounter : LinearLayout {

    constructor(context: Context?) : super(context) {
        initViews()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        initViews()
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initViews()
    }

    private lateinit var icon: ImageView
    private lateinit var text: TextView

    /**
     * Dispatchers.Main lets the countdown coroutine write to the TextView directly; only this
     * scope's children are ever cancelled, never the scope itself.
     */
    private val scope = CoroutineScope(Job() + Dispatchers.Main)

    private fun initViews() {
        addImageView()
        addTextView()

        visibility = GONE
    }

    private fun addImageView() {
        icon = ImageView(context)
        // An 8dp square dot with 6dp on each side, centred vertically against the text.
        val size = 8.dpToPx()
        icon.layoutParams = LinearLayout.LayoutParams(size, size).apply {
            gravity = Gravity.CENTER_VERTICAL
            marginStart = 6.dpToPx()
            marginEnd = 6.dpToPx()
        }
        icon.adjustViewBounds = true
        icon.setImageDrawable(ContextCompat.getDrawable(icon.context, R.drawable.camera_record_counter_circle))
        addView(icon)
    }

    private fun addTextView() {
        text = TextView(context)
        text.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            gravity = Gravity.CENTER_VERTICAL
        }
        text.textSize = 18f
        text.setTextColor(ContextCompat.getColor(text.context, R.color.white))
        text.typeface = ResourcesCompat.getFont(text.context, R.font.open_sans_semi_bold)
        text.includeFontPadding = false
        addView(text)
    }

    fun startCounting() {
        visibility = View.VISIBLE
        Timber.d("startCounting")
        var counter = 30
        // This is set before launching so 30 shows at once; the loop's first pass writes 30 again
        // before decrementing, so 29 appears one second later.
        text.text = getCurrent(counter)
        scope.launch {
            // Runs until stopCounting() cancels it
            while (isActive) {
                Timber.d("counting. $counter")
                text.text = getCurrent(counter)
                counter--
                delay(1000)
            }
        }
    }

    /**
     * Formats seconds as mm:ss: 30 gives 00:30, while 75 takes the else branch and gives 01:15
     * from 75 / 60 and 75 % 60.
     */
    private fun getCurrent(counter: Int): String {
        val result = if (counter < 60) {
            "00:${String.format("%02d", counter)}"
        } else {
            "${String.format("%02d", counter / 60)}:${String.format("%02d", counter % 60)}"
        }
        Timber.d("getCurrent. result = $result")
        return result
    }

    fun stopCounting() {
        Timber.d("stopCounting")
        visibility = View.GONE
        // Cancelling the scope's countdown ends its loop, since both the isActive check and delay()
        // respond to cancellation. The scope itself stays active for the next startCounting().
        scope.coroutineContext.cancelChildren()
    }
}
