/*
 * Passes each frame's animated fraction from a ValueAnimator to an AnimationCallback as progress.
 */
package app.ui.animation

import android.animation.ValueAnimator

class AnimatorUpdateHandler(private val callback: AnimatorSetRunner.AnimationCallback) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(valueAnimator: ValueAnimator) {
        callback.onProgress(valueAnimator.animatedFraction)
    }
}
