/*
 * Sets the shared-element transitions for the fragment that a transaction adds, and picks a
 * landscape or portrait setup based on the activity's resources. When animation is requested and a
 * current root view exists, that root is added as the shared element under the given name, and the
 * incoming fragment gets enter and return transitions. Otherwise both transitions are cleared. In
 * portrait the activity's container height is also set: it is pinned to the outgoing root's height
 * when animating and reset to wrap content when not. activityResolver is called each time an
 * activity is needed rather than once up front.
 */
package com.yandex.pay.core.utils

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import com.yandex.pay.base.R
import com.yandex.pay.presentation.BottomEnterTransition
import com.yandex.pay.presentation.BottomLandscapeTransition
import com.yandex.pay.presentation.BottomReturnTransition

internal fun FragmentTransaction.setUpFragmentAnimation(
    fragment: Fragment,
    currentFragmentRoot: View?,
    animated: Boolean,
    transitionName: String,
    activityResolver: () -> Activity,
) {
    // The activity is resolved here only for its resources; the portrait branch calls
    // activityResolver again to find the container.
    val resources = activityResolver().resources
    if (resources.isLandscape()) {
        setupLandscapeAnimation(
            animated = animated,
            currentFragmentRoot = currentFragmentRoot,
            transitionName = transitionName,
            fragment = fragment,
        )
    } else {
        setupPortraitAnimation(
            animated = animated,
            currentFragmentRoot = currentFragmentRoot,
            transitionName = transitionName,
            activityResolver = activityResolver,
            fragment = fragment
        )
    }
}

private fun FragmentTransaction.setupLandscapeAnimation(
    animated: Boolean,
    currentFragmentRoot: View?,
    transitionName: String,
    fragment: Fragment,
) {
    when {
        // Both conditions are required because without a current root there is no view to share,
        // so a null root takes the non-animated branch even when animated is true.
        animated && currentFragmentRoot != null -> {
            addSharedElement(currentFragmentRoot, transitionName)
            fragment.apply {
                sharedElementEnterTransition = BottomLandscapeTransition(
                    enter = R.animator.ypay_slide_in_to_left,
                    exit = R.animator.ypay_slide_out_to_left,
                )
                sharedElementReturnTransition = BottomLandscapeTransition(
                    enter = R.animator.ypay_slide_in_to_right,
                    exit = R.animator.ypay_slide_out_to_right,
                )
            }
        }
        else -> {
            // Setting the transitions to null makes sure a fragment that had transitions set
            // earlier does not keep them for this transaction.
            fragment.apply {
                sharedElementEnterTransition = null
                sharedElementReturnTransition = null
            }
        }
    }
}

private fun FragmentTransaction.setupPortraitAnimation(
    animated: Boolean,
    currentFragmentRoot: View?,
    transitionName: String,
    activityResolver: () -> Activity,
    fragment: Fragment,
) {
    when {
        animated && currentFragmentRoot != null -> {
            addSharedElement(currentFragmentRoot, transitionName)
            // The container is pinned to the outgoing root's height, for example 600 px, so it
            // keeps that size when the enter transition starts. findViewById must find
            // ypay_container here, or reading layoutParams fails.
            val view = activityResolver().findViewById<View>(com.yandex.pay.R.id.ypay_container)
            val layoutParams = view.layoutParams
            layoutParams.height = currentFragmentRoot.height
            view.layoutParams = layoutParams

            fragment.apply {
                sharedElementEnterTransition = BottomEnterTransition(
                    targetView = currentFragmentRoot,
                    activityResolver = activityResolver,
                )
                sharedElementReturnTransition = BottomReturnTransition(
                    newFragmentEntering = R.animator.ypay_slide_in_to_right,
                    oldFragmentExiting = R.animator.ypay_slide_out_to_right,
                    activityResolver = activityResolver,
                )
            }
        }
        else -> {
            val view = activityResolver().findViewById<View>(com.yandex.pay.R.id.ypay_container)
            val layoutParams = view.layoutParams
            // WRAP_CONTENT undoes a fixed height left by an earlier animated transaction, so the
            // container sizes itself to the new fragment.
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            view.layoutParams = layoutParams

            fragment.apply {
                sharedElementEnterTransition = null
                sharedElementReturnTransition = null
            }
        }
    }
}
