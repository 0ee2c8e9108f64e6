/*
 * Holds the add-new-card row view, and each bind replaces the row's click listener with the given
 * callback.
 */
package com.yandex.pay.presentation.cardlist.viewholders

import androidx.recyclerview.widget.RecyclerView
import com.yandex.pay.presentation.views.card.AddNewCardItemView

internal class AddNewCardViewHolder(private val addNewCardItemView: AddNewCardItemView) : RecyclerView.ViewHolder(addNewCardItemView) {

    fun bind(onAddCardClick: () -> Unit) {
        addNewCardItemView.setOnClickListener {
            onAddCardClick()
        }
    }
}
