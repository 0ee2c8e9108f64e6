/*
 * Small helpers for the SDK's screens: visibility toggles, recursive locking of a view tree,
 * dark-mode, orientation and debuggable checks, layout-change animation, and error snackbars that
 * show an icon before their text.
 */
package com.yandex.pay.core.utils

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.res.Configuration
import android.content.res.Resources
import android.transition.TransitionManager
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.DimenRes
import androidx.annotation.DrawableRes
import androidx.core.view.children
import androidx.fragment.app.Fragment
import com.google.android.material.snackbar.Snackbar

/**
 * A lazy value without synchronization; use it only where the value is first read on one thread.
 */
internal fun <T> lazyUnsafe(initializer: () -> T): Lazy<T> = lazy(LazyThreadSafetyMode.NONE, initializer)

internal fun View.hide() {
    visibility = View.GONE
}

internal fun View.show() {
    visibility = View.VISIBLE
}

internal fun View.setVisible(isVisible: Boolean) = if (isVisible) show() else hide()

internal fun TextView.setTextOrHide(value: CharSequence?) {
    text = value
    // Null or empty text hides the view; any other text shows it.
    setVisible(!value.isNullOrEmpty())
}

/**
 * A locked view and all views in it take no input.
 */
internal fun View.setLocked(isLocked: Boolean) {
    // Recurses into every descendant, so unlocking also enables children that were disabled for
    // other reasons.
    isEnabled = !isLocked
    (this as? ViewGroup)?.children?.forEach { it.setLocked(isLocked) }
}

internal fun <T> MutableList<T>.addIfNotNull(item: T?) {
    if (item != null) add(item)
}

/**
 * True when the app's manifest marks it debuggable, read from the ApplicationInfo flags; the
 * fragment must be attached.
 */
internal fun Fragment.isDebugBuild(): Boolean =
    requireContext().applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0

/**
 * Masks uiMode down to its night bits and compares them with UI_MODE_NIGHT_YES, so an undefined
 * night mode reads as false.
 */
internal val Resources.isDarkMode: Boolean
    get() = configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES

internal fun Context.getDimension(@DimenRes id: Int): Float = resources.getDimension(id)

internal fun Resources.isLandscape(): Boolean = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

internal val Resources.isPortrait: Boolean
    get() = configuration.orientation == Configuration.ORIENTATION_PORTRAIT

/**
 * Animates the layout changes made to this group right after the call.
 */
internal fun ViewGroup.runLayoutChangesAnimation() = TransitionManager.beginDelayedTransition(this)

/**
 * A snackbar over [contentView] with [iconResId] before its message.
 */
internal fun createErrorSnackbar(
    activity: Context,
    contentView: View,
    message: String,
    length: Int,
    @DrawableRes iconResId: Int,
): Snackbar = Snackbar.make(activity, contentView, message, length).apply {
    // Finds the Material snackbar's own text view and puts the icon on its start side.
    view.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)
        .setCompoundDrawablesRelativeWithIntrinsicBounds(iconResId, 0, 0, 0)
}

internal fun showErrorSnackbar(view: View, message: String, duration: Int, @DrawableRes icon: Int) =
    createErrorSnackbar(view.context, view, message, duration, icon).show()
