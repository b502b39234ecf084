/*
 * Shows a submitting label in the accent colour, followed by three small dots that pulse in turn.
 * start() lazily builds one AnimatorSet that scales each dot between full and half size without
 * end, with the second and third dots delayed by 300 and 600 ms, and reuses that set on later
 * calls. stop() shows a success toast and cancels the set if it is running. The view starts
 * hidden, and neither method changes its visibility.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.Views

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat

import dorbevio.turizmo.rinkodara.com.turizmogidas.R

import timber.log.Timber

import unnamed.dpToPx
import unnamed.stringRes

class SubmittingStatusView(context: Context, attributeSet: AttributeSet) :
    LinearLayout(context, attributeSet) {

    /**
     * Stays null until the first start(); after that, the same set is restarted rather than
     * rebuilt.
     */
    private var animator: AnimatorSet? = null

    private val title: TextView
    private val icon1: ImageView
    private val icon2: ImageView
    private val icon3: ImageView

    init {
        visibility = View.GONE
        title = TextView(context).apply {
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                gravity = Gravity.CENTER_VERTICAL
                marginEnd = 5.dpToPx()
            }
            textSize = 18f
            text = stringRes(R.string.game_task_camera_result_submitting)
            setTextColor(ContextCompat.getColor(context, R.color.colorAccent))
            typeface = ResourcesCompat.getFont(context, R.font.open_sans_semi_bold)
            includeFontPadding = false
        }
        addView(title)

        // The dots are added after the title, so they follow it in the layout's child order.
        icon1 = setIcon(ImageView(context), context)
        addView(icon1)
        icon2 = setIcon(ImageView(context), context)
        addView(icon2)
        icon3 = setIcon(ImageView(context), context)
        addView(icon3)

    }

    private fun setIcon(imageView: ImageView, context: Context): ImageView {
        val size = 6.dpToPx()
        imageView.layoutParams = LinearLayout.LayoutParams(size, size).apply {
            gravity = Gravity.BOTTOM
            // 6dp dots with 3dp on either side; bottom gravity plus a bottom margin place them
            // toward the lower edge rather than centred.
            setMargins(3.dpToPx(), 0, 3.dpToPx(), 5.5f.dpToPx())
        }
        imageView.adjustViewBounds = true
        imageView.setImageDrawable(
            ContextCompat.getDrawable(
                context,
                R.drawable.camera_submitting_status_circle
            )
        )
        return imageView
    }

    fun stop() {
        Timber.d("stop")
        // The toast shows on every call, whether or not the animation was ever started.
        Toast.makeText(context, R.string.game_answer_submitted_successfully, Toast.LENGTH_SHORT).show()
        animator?.let { animInstance ->
            if (animInstance.isRunning) {

                animInstance.cancel()
            }
        }
    }

    fun start() {
        Timber.d("start")
        if (animator == null) {
            animator = AnimatorSet().apply {
                playTogether(
                    getScaleAnimator(icon1, "scaleX"),
                    getScaleAnimator(icon1, "scaleY"),
                    getScaleAnimator(icon2, "scaleX", 300),
                    getScaleAnimator(icon2, "scaleY", 300),
                    getScaleAnimator(icon3, "scaleX", 600),
                    getScaleAnimator(icon3, "scaleY", 600)
                )
                // This duration applies to every child, so each dot shrinks over 600 ms and grows
                // back over 600 ms.
                duration = 600
            }
        }
        animator!!.start()
    }

    private fun getScaleAnimator(
        view : ImageView,
        scaleProperty: String,
        delay: Long = 0
    ): ObjectAnimator {
        // Scales from 1 to 0.5, and with REVERSE and INFINITE it moves back and forth until the
        // set is cancelled; startDelay only offsets the first cycle.
        return ObjectAnimator.ofFloat(view, scaleProperty, 1f, 0.5f).apply {
            repeatCount = ValueAnimator.INFINITE
            repeatMode = ValueAnimator.REVERSE
            startDelay = delay
        }
    }
}
