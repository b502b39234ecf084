/*
 * A ConstraintLayout base that switches between an empty state and a has-result state, and between
 * showing the submit and discard buttons and a submitting status view, by animating alpha and
 * scale. Subclasses inflate a layout holding the referenced ids and call animateStatesChanging
 * whenever the result changes. setSubmittingAnimation reads resultIsEmpty to decide whether any
 * submitting UI may show. One cached animator drives the switch into the submitting state, and it
 * is cancelled before the reverse switch or the empty case runs.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.Views

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.view.View
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import dorbevio.turizmo.rinkodara.com.turizmogidas.R
import timber.log.Timber

abstract class BaseTakeResultView(context: Context) : ConstraintLayout(context) {

	/**
	 * Looked up lazily on first use, so the subclass must have inflated its layout before any
	 * animation method runs.
	 */
	private val discardBtnContainer by lazy { findViewById<CardView>(R.id.discard_btn_container) }
	private val submitBtnContainer by lazy { findViewById<CardView>(R.id.submit_btn_container) }
	private val groupEmpty: Group by lazy { findViewById<Group>(R.id.group_is_empty) }
	private val groupHasResult: Group by lazy { findViewById<Group>(R.id.group_has_result) }
	private val submittingStatus by lazy { findViewById<SubmittingStatusView>(R.id.submitting_status) }

	/**
	 * Only the empty branch of animateStatesChanging sets this, so the first request for the empty
	 * state snaps into place without animating.
	 */
	private var isInitialized = false

  /**
   * This class never writes this flag, so it stays true and submitting UI stays hidden unless a
   * subclass clears it.
   */
  protected var resultIsEmpty = true

	/**
	 * Built once on the first submitting request and reused for later ones.
	 */
	private var submittingAnimator: AnimatorSet? = null

	protected fun animateStatesChanging(
		toSetEmpty: Boolean,
		viewResult: View
	) {
		if (toSetEmpty) {
			// A non-empty call does not set the flag, so a later first request for the empty state
			// is still applied instantly.
			if (!isInitialized){
				groupHasResult.visibility = View.GONE
				groupEmpty.visibility = View.VISIBLE
				isInitialized = true
				return
			}

			// Fades and shrinks the result and both buttons to 90% scale, then hides the result
			// group and resets the views so the next show starts from full size.
			AnimatorSet().apply {
				playTogether(
					ObjectAnimator.ofFloat(viewResult, View.ALPHA, 1f, 0f),
					ObjectAnimator.ofFloat(viewResult, View.SCALE_X, 1f, 0.9f),
					ObjectAnimator.ofFloat(viewResult, View.SCALE_Y, 1f, 0.9f),

					ObjectAnimator.ofFloat(discardBtnContainer, View.ALPHA, 1f, 0f),
					ObjectAnimator.ofFloat(discardBtnContainer, View.SCALE_X, 1f, 0.9f),
					ObjectAnimator.ofFloat(discardBtnContainer, View.SCALE_Y, 1f, 0.9f),

					ObjectAnimator.ofFloat(submitBtnContainer, View.ALPHA, 1f, 0f),
					ObjectAnimator.ofFloat(submitBtnContainer, View.SCALE_X, 1f, 0.9f),
					ObjectAnimator.ofFloat(submitBtnContainer, View.SCALE_Y, 1f, 0.9f)
				)
				addListener(object : AnimatorListenerAdapter() {
					override fun onAnimationEnd(animation: Animator) {
						super.onAnimationEnd(animation)
						groupHasResult.visibility = View.GONE
						viewResult.apply {
							alpha = 1f
							scaleX = 1f
							scaleY = 1f
						}
						discardBtnContainer.apply {
							alpha = 1f
							scaleX = 1f
							scaleY = 1f
						}
						submitBtnContainer.apply {
							alpha = 1f
							scaleX = 1f
							scaleY = 1f
						}
					}
				})
				// The two sets play in sequence, so the empty group is fully shown after about 50
				// + 150 + 100 + 200 = 500 ms.
				startDelay = 50
				duration = 150
			}.also { first ->
				AnimatorSet().apply {
					playTogether(
						ObjectAnimator.ofFloat(groupEmpty, View.ALPHA, 0f, 1f),
						ObjectAnimator.ofFloat(groupEmpty, View.SCALE_X, 0.9f, 1f),
						ObjectAnimator.ofFloat(groupEmpty, View.SCALE_Y, 0.9f, 1f)
					)
					// The group starts at alpha 0 when shown, so it does not flash at full opacity
					// before the fade begins.
					addListener(object : AnimatorListenerAdapter() {
						override fun onAnimationStart(animation: Animator) {
							super.onAnimationStart(animation)
							groupEmpty.apply {
								alpha = 0f
								visibility = View.VISIBLE
							}
						}
					})
					startDelay = 100
					duration = 200
				}.also { second ->
					AnimatorSet().apply {
						playSequentially(first, second)
					}.start()
				}
			}
		} else {
			// Switching to a result is applied instantly, with no animation.
			groupHasResult.visibility = View.VISIBLE
			groupEmpty.visibility = View.GONE
		}
	}

	abstract fun onSubmitBtnClick()

	fun setSubmittingAnimation(
		toSetSubmitting: Boolean
	) {
		Timber.d("setSubmittingAnimation: $toSetSubmitting. resultIsEmpty: $resultIsEmpty")
		// With no result, any running submit animation is cancelled and the status view is stopped
		// and hidden, whatever toSetSubmitting asks for.
		if (resultIsEmpty) {
		  unsubscribeSubmittingAnimator()
			submittingStatus.stop()
			submittingStatus.visibility = View.GONE
		  return
    }

		if (toSetSubmitting) {
			if (submittingAnimator == null) {
        AnimatorSet().apply {
          playTogether(
            ObjectAnimator.ofFloat(submittingStatus, View.ALPHA, 0f, 1f).apply {
              // The set's 150 ms duration applies to each child, but these delays stay, so the
              // buttons fade over 0–150 ms and the status view fades in over 175–325 ms.
              startDelay = 175
            },
            ObjectAnimator.ofFloat(submittingStatus, View.SCALE_X, 0.9f, 1f).apply {
              startDelay = 175
            },
            ObjectAnimator.ofFloat(submittingStatus, View.SCALE_Y, 0.9f, 1f).apply {
              startDelay = 175
            },

            ObjectAnimator.ofFloat(discardBtnContainer, View.ALPHA, 1f, 0f),
            ObjectAnimator.ofFloat(discardBtnContainer, View.SCALE_X, 1f, 0.9f),
            ObjectAnimator.ofFloat(discardBtnContainer, View.SCALE_Y, 1f, 0.9f),

            ObjectAnimator.ofFloat(submitBtnContainer, View.ALPHA, 1f, 0f),
            ObjectAnimator.ofFloat(submitBtnContainer, View.SCALE_X, 1f, 0.9f),
            ObjectAnimator.ofFloat(submitBtnContainer, View.SCALE_Y, 1f, 0.9f)
          )

          addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
              super.onAnimationStart(animation)
              submittingStatus.alpha = 0f
              submittingStatus.visibility = View.VISIBLE
            }

            // Buttons are set to GONE only after they finish fading, and the status view starts
            // only once it is visible.
            override fun onAnimationEnd(animation: Animator) {
              super.onAnimationEnd(animation)

              discardBtnContainer.visibility = View.GONE
              submitBtnContainer.visibility = View.GONE
              submittingStatus.start()
            }
          })
          duration = 150
        }.also {
          submittingAnimator = it
        }
      }

			// Calling start on an animator that is already running restarts it from the beginning.
			submittingAnimator!!.start()
		} else {
      // Cancelling also fires the end callback, which starts the status view, so stop is called
      // right after to undo that.
      unsubscribeSubmittingAnimator()
			submittingStatus.stop()

      // Each animator is given only a target value, so it animates from wherever a cancelled
      // animation left the views.
      AnimatorSet().apply {
        playTogether(
          ObjectAnimator.ofFloat(submittingStatus, View.ALPHA, 0f),

          ObjectAnimator.ofFloat(discardBtnContainer, View.ALPHA, 1f),
          ObjectAnimator.ofFloat(discardBtnContainer, View.SCALE_X, 1f),
          ObjectAnimator.ofFloat(discardBtnContainer, View.SCALE_Y, 1f),

          ObjectAnimator.ofFloat(submitBtnContainer, View.ALPHA, 1f),
          ObjectAnimator.ofFloat(submitBtnContainer, View.SCALE_X, 1f),
          ObjectAnimator.ofFloat(submitBtnContainer, View.SCALE_Y, 1f)
        )
        addListener(object : AnimatorListenerAdapter() {
          override fun onAnimationStart(animation: Animator) {
            super.onAnimationStart(animation)
            discardBtnContainer.visibility = View.VISIBLE
            submitBtnContainer.visibility = View.VISIBLE
          }

          // The status view is hidden only after it has faded out.
          override fun onAnimationEnd(animation: Animator) {
            super.onAnimationEnd(animation)
            submittingStatus.visibility = View.GONE
          }
        })
        duration = 100
      }.start()
		}
	}

	private fun unsubscribeSubmittingAnimator() {
	  Timber.d("unsubscribeSubmittingAnimator")
    if (submittingAnimator?.isRunning == true){
      submittingAnimator?.cancel()
    }
  }
}
