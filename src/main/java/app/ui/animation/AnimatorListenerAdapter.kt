/*
 * Forwards an ObjectAnimator's start and end events to an AnimationCallback; repeat and cancel
 * events are ignored.
 */
package app.ui.animation

import android.animation.Animator
import android.animation.ObjectAnimator

class AnimatorListenerAdapter(private val callback: AnimatorSetRunner.AnimationCallback, private val animator: ObjectAnimator) : Animator.AnimatorListener {
    override fun onAnimationRepeat(animator: Animator) {
    }

    override fun onAnimationCancel(animator: Animator) {
    }

    override fun onAnimationEnd(animator: Animator) {
        callback.onEnd()
        // Listeners are cleared from the constructor's animator, not the parameter, so if that
        // animator is started again it no longer reports to this callback.
        this.animator.removeAllListeners()
        this.animator.removeAllUpdateListeners()
    }

    override fun onAnimationStart(animator: Animator) {
        callback.onStart()
    }
}
