/*
 * Wraps one payment snippet, set once to its add-card state: the add-card icon, title and visible
 * accessory.
 */
package com.yandex.pay.presentation.views.card

import android.content.Context
import android.widget.FrameLayout
import com.yandex.pay.presentation.views.PaymentSnippetView

internal class AddNewCardItemView(context: Context) : FrameLayout(context) {
    init {
        addView(PaymentSnippetView(context).apply { update(PaymentSnippetView.State.AddNewCard) })
    }
}
