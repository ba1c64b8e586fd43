/*
 * Starts an AnimatorSet and, when a callback is given, reports start, progress and end from the
 * set's first child animation only.
 */
package app.ui.animation

import android.animation.AnimatorSet
import android.animation.ObjectAnimator

class AnimatorSetRunner(val animatorSet: AnimatorSet) {

    interface AnimationCallback {
        fun onStart()
        fun onProgress(fraction: Float)
        fun onEnd()
    }

    fun start(callback: AnimationCallback?) {
        if (callback != null) {
            // Throws if the set is empty or its first child is not an ObjectAnimator.
            val animator = animatorSet.childAnimations[0] as ObjectAnimator
            animator.addListener(AnimatorListenerAdapter(callback, animator))
            animator.addUpdateListener(AnimatorUpdateHandler(callback))
        }
        animatorSet.start()
    }
}
