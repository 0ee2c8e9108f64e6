/*
 * Animates a fragment swap inside the bottom-sheet container: the old view slides out, the new
 * view slides in, and the parent container's height is tweened between the two sizes.
 * captureStartValues records the outgoing view's current height and pins the parent to its present
 * height. captureEndValues measures the parent at screen width, capped to maxHeight.
 * createAnimator plays the height, slide-out and slide-in animators together for one fixed
 * duration. When the height tween ends the container returns to wrap_content, and when the whole
 * set ends onAnimationCompleteListener runs.
 */
package com.yandex.pay.presentation

import android.animation.Animator
import android.animation.AnimatorInflater
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Point
import android.transition.Transition
import android.transition.TransitionValues
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.annotation.AnimatorRes
import androidx.core.view.updateLayoutParams
import com.yandex.pay.R
import com.yandex.pay.core.utils.isLandscape
import kotlin.math.min

internal class BottomReturnTransition(
    @AnimatorRes private val newFragmentEntering: Int = com.yandex.pay.base.R.animator.ypay_slide_in_to_right,
    @AnimatorRes private val oldFragmentExiting: Int = com.yandex.pay.base.R.animator.ypay_slide_out_to_right,
    activityResolver: () -> Activity
) : Transition() {
    /**
     * The resolver is called once, during construction, so the activity's ypay_coordinator must
     * already be laid out; the cap is its height minus one grid dimension and is never refreshed
     * after later layout changes.
     */
    private val maxHeight: Int = activityResolver().let {
        it.findViewById<View>(R.id.ypay_coordinator).height -
            it.resources.getDimensionPixelSize(com.yandex.pay.base.R.dimen.ypay_grid_16)
    }

    /**
     * Invoked from the combined set's onAnimationEnd, which Android also calls after a cancel, so
     * it runs whether the animation finishes or is cancelled; the default does nothing.
     */
    var onAnimationCompleteListener: () -> Unit = {}

    private fun getDisplaySize(view: View): Point {
        val size = Point()
        val manager = view.context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        @Suppress("DEPRECATION")
        manager.defaultDisplay.getSize(size)
        return size
    }

    /**
     * Width used to measure the end state; in landscape it is clamped to the bottom sheet's
     * maximum landscape width, e.g. a 2000 px display and a 600 px dimension give 600.
     */
    private fun getScreenWidth(view: View): Int {
        return if (view.context.resources.isLandscape()) {
            min(
                getDisplaySize(view).x,
                view.context.resources
                    .getDimension(com.yandex.pay.base.R.dimen.ypay_bottom_sheet_max_landscape_width).toInt()
            )
        } else {
            getDisplaySize(view).x
        }
    }

    /**
     * EXACTLY width with AT_MOST maxHeight yields the content's own height, capped: content
     * wanting 900 px with maxHeight 700 measures to 700.
     */
    private fun getViewHeight(view: View): Int {
        view.measure(
            View.MeasureSpec.makeMeasureSpec(getScreenWidth(view), View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.AT_MOST)
        )
        return view.measuredHeight
    }

    override fun getTransitionProperties(): Array<String> = TransitionProperties

    @SuppressLint("Recycle")
    private fun prepareHeightAnimator(
        startHeight: Int,
        endHeight: Int,
        view: View,
    ): ValueAnimator {
        // Each frame writes the animated value into the container's layout height, which forces a
        // re-layout at that size.
        return ValueAnimator.ofInt(startHeight, endHeight).also {
            // The parent of the incoming view, i.e. the same container that captureStartValues
            // pinned.
            val fragmentContainer = view.parent as View
            it.addUpdateListener { animator ->
                fragmentContainer.updateLayoutParams<ViewGroup.LayoutParams> {
                    height = animator.animatedValue as Int
                }
            }
            it.addListener(object : Animator.AnimatorListener {
                override fun onAnimationCancel(animation: Animator) {
                }

                // Restores wrap_content so later content changes resize the container instead of
                // leaving it stuck at the final animated height.
                override fun onAnimationEnd(animation: Animator) {
                    fragmentContainer.updateLayoutParams<ViewGroup.LayoutParams> {
                        height = ViewGroup.LayoutParams.WRAP_CONTENT
                    }
                }

                override fun onAnimationRepeat(animation: Animator) {
                }

                override fun onAnimationStart(animation: Animator) {
                }
            })
        }
    }

    /**
     * The inflated set's child animators are retargeted at the view and returned loose, so they
     * join the outer set directly and the outer set's duration governs them.
     */
    private fun prepareSlideInAnimator(view: View): List<Animator> {
        val animator = AnimatorInflater.loadAnimator(view.context, newFragmentEntering) as AnimatorSet
        return animator.childAnimations.onEach { it.setTarget(view) }
    }

    private fun prepareSlideOutAnimator(view: View): List<Animator> {
        val animator = AnimatorInflater.loadAnimator(view.context, oldFragmentExiting) as AnimatorSet
        return animator.childAnimations.onEach { it.setTarget(view) }
    }

    override fun captureEndValues(transitionValues: TransitionValues) {
        // Measures the parent, not the view, because the container's height is what gets animated.
        transitionValues.values[PROP_HEIGHT] = getViewHeight(transitionValues.view.parent as View)
        transitionValues.values[PROP_VIEW_TYPE] = "end"
    }

    override fun captureStartValues(transitionValues: TransitionValues) {
        // Uses the outgoing view's laid-out height; the parent is then fixed at its current height
        // so it does not jump to the new content's size before the animation begins.
        transitionValues.values[PROP_HEIGHT] = transitionValues.view.height
        transitionValues.values[PROP_VIEW_TYPE] = "start"

        // Pin the container to its current height so the height animation starts from it.
        (transitionValues.view.parent as View).let {
            it.updateLayoutParams<ViewGroup.LayoutParams> {
                height = it.height
            }
        }
    }

    override fun createAnimator(
        sceneRoot: ViewGroup?,
        startValues: TransitionValues?,
        endValues: TransitionValues?
    ): Animator? {
        // Views that only appear or only disappear lack one side of the captured values and get no
        // animator.
        return if (startValues == null || endValues == null) {
            null
        } else {
            val animatorList = mutableListOf<Animator>()
            // E.g. start 500 and end 800 make the container grow from 500 to 800 px while both
            // slides run.
            val startHeight = startValues.values[PROP_HEIGHT] as Int
            val endHeight = endValues.values[PROP_HEIGHT] as Int

            animatorList +=
                prepareHeightAnimator(startHeight, endHeight, endValues.view)
            animatorList += prepareSlideOutAnimator(startValues.view)
            animatorList += prepareSlideInAnimator(endValues.view)
            AnimatorSet().apply {
                // Setting duration on an AnimatorSet applies it to every child, overriding the
                // durations in the inflated animator resources.
                duration = ANIMATION_DURATION
                playTogether(animatorList)
            }.also {
                it.addListener(object : Animator.AnimatorListener {
                    override fun onAnimationCancel(animation: Animator) {
                    }

                    override fun onAnimationEnd(animation: Animator) {
                        onAnimationCompleteListener()
                    }

                    override fun onAnimationRepeat(animation: Animator) {
                    }

                    override fun onAnimationStart(animation: Animator) {
                    }
                })
            }
        }
    }

    companion object {
        private const val PROP_HEIGHT = "heightTransition:height"
        private const val PROP_VIEW_TYPE = "heightTransition:viewType"
        private val TransitionProperties = arrayOf(
            PROP_HEIGHT,
            PROP_VIEW_TYPE
        )
        /**
         * Duration in milliseconds shared by the height and slide animators.
         */
        private const val ANIMATION_DURATION = 400L
    }
}
