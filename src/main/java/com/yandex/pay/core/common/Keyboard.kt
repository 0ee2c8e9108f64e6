/*
 * Hides the soft keyboard of the window that the given view is attached to, using that view's
 * window token.
 */
package com.yandex.pay.core.common

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

internal object Keyboard {
    fun hide(view: View) {
        (view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .hideSoftInputFromWindow(view.windowToken, 0)
    }
}
