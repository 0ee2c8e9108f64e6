package com.yandex.pay.core.utils

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator

/**
 * The fade runs on alpha. A showing view becomes visible as the fade starts; a hiding view is gone
 * only when the fade ends, so it keeps its layout space until then.
 */
internal fun View.changeVisibilityAnimated(isVisible: Boolean, duration: Long) {
    if (isVisible) visibility = View.VISIBLE
    animate().alpha(if (isVisible) 1f else 0f)
        .setDuration(duration)
        .setListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                visibility = if (isVisible) View.VISIBLE else View.GONE
            }
        })
}

internal fun View.hideAnimated(duration: Long = 200) {
    changeVisibilityAnimated(false, duration)
}

internal fun View.showAnimated(duration: Long = 200) {
    changeVisibilityAnimated(true, duration)
}

internal fun View.slide(currentHeight: Int, newHeight: Int) {
    val animator = ValueAnimator.ofInt(currentHeight, newHeight).setDuration(200)
    animator.addUpdateListener {
        // The cast matches ofInt, and requestLayout applies the new height on each frame.
        layoutParams.height = it.animatedValue as Int
        requestLayout()
    }

    val animatorSet = AnimatorSet()
    animatorSet.apply {
        interpolator = AccelerateDecelerateInterpolator()
        play(animator)
        start()
    }
}
