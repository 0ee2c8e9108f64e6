package com.yandex.pay.presentation

import android.animation.Animator
import android.animation.AnimatorInflater
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.app.Activity
import android.transition.Transition
import android.transition.TransitionValues
import android.view.View
import android.view.ViewGroup
import androidx.annotation.AnimatorRes
import androidx.core.animation.doOnEnd
import androidx.core.view.updateLayoutParams
import com.yandex.pay.R

/**
 * Slides the old screen out ([exit]) and the new one in ([enter]) together; the sheet keeps its
 * height (landscape).
 */
internal open class BottomLandscapeTransition(
    @AnimatorRes private val enter: Int,
    @AnimatorRes private val exit: Int,
) : Transition() {

    override fun getTransitionProperties(): Array<String> = arrayOf(PROP_VIEW_TYPE)

    override fun captureStartValues(transitionValues: TransitionValues) {
        transitionValues.values[PROP_VIEW_TYPE] = "start"
    }

    override fun captureEndValues(transitionValues: TransitionValues) {
        transitionValues.values[PROP_VIEW_TYPE] = "end"
    }

    override fun createAnimator(sceneRoot: ViewGroup?, startValues: TransitionValues?, endValues: TransitionValues?): Animator? {
        if (startValues == null || endValues == null) return null
        return AnimatorSet().apply {
            duration = ANIMATION_DURATION
            playTogether(slide(exit, startValues.view) + slide(enter, endValues.view) + extraAnimators(endValues.view))
        }
    }

    protected open fun extraAnimators(newRoot: View): List<Animator> = emptyList()

    // the animator resources are sets: their children are retargeted and played in the outer set
    private fun slide(@AnimatorRes animatorRes: Int, view: View): List<Animator> =
        (AnimatorInflater.loadAnimator(view.context, animatorRes) as AnimatorSet).childAnimations.onEach { it.setTarget(view) }

    private companion object {
        const val PROP_VIEW_TYPE = "slideTransition:viewType"
        const val ANIMATION_DURATION = 400L
    }
}

/**
 * Portrait forward navigation: slides to the left while the fragment container goes from the old
 * screen's height ([targetView]) to the new screen's, then wraps its content again.
 */
internal class BottomEnterTransition(
    private val targetView: View,
    private val activityResolver: () -> Activity,
) : BottomLandscapeTransition(
    enter = com.yandex.pay.base.R.animator.ypay_slide_in_to_left,
    exit = com.yandex.pay.base.R.animator.ypay_slide_out_to_left,
) {
    override fun extraAnimators(newRoot: View): List<Animator> {
        val container = activityResolver().findViewById<View>(R.id.ypay_container)
        newRoot.measure(
            View.MeasureSpec.makeMeasureSpec(container.width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
        )
        return listOf(ValueAnimator.ofInt(targetView.height, newRoot.measuredHeight).apply {
            addUpdateListener { container.updateLayoutParams<ViewGroup.LayoutParams> { height = it.animatedValue as Int } }
            doOnEnd { container.updateLayoutParams<ViewGroup.LayoutParams> { height = ViewGroup.LayoutParams.WRAP_CONTENT } }
        })
    }
}
