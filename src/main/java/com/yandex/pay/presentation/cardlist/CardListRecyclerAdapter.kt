/*
 * Draws an add-card header and card rows as a ListAdapter, building each row's view in code. The
 * item's class picks the view type, and the view type picks the holder. Binding then casts the
 * holder back on the same basis. DiffUtil matches rows by card id and redraws a row when its data
 * changes.
 */
package com.yandex.pay.presentation.cardlist

import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.yandex.pay.models.domain.UserCard
import com.yandex.pay.presentation.cardlist.viewholders.AddNewCardViewHolder
import com.yandex.pay.presentation.cardlist.viewholders.CardItemViewHolder
import com.yandex.pay.presentation.views.card.AddNewCardItemView
import com.yandex.pay.presentation.views.card.CardItemView

/** The add-card row ([Item.Header]), then the cards. */
internal class CardListRecyclerAdapter(
    private val onCardClick: (UserCard) -> Unit,
    private val onAddCardClicked: () -> Unit,
) : ListAdapter<CardListRecyclerAdapter.Item, RecyclerView.ViewHolder>(Diff) {

    sealed class Item {
        object Header : Item()
        data class Card(val userCard: UserCard) : Item()
    }

    /**
     * Creation and binding only stay in step through this mapping, and the casts in
     * onBindViewHolder rely on it.
     */
    override fun getItemViewType(position: Int) = if (getItem(position) is Item.Header) HEADER else CARD

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Full width and wrapped height, since views built in code carry no layout params from
        // XML.
        val params = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        return if (viewType == HEADER) {
            AddNewCardViewHolder(AddNewCardItemView(parent.context).apply { layoutParams = params })
        } else {
            CardItemViewHolder(CardItemView(parent.context).apply { layoutParams = params })
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (val item = getItem(position)) {
            Item.Header -> (holder as AddNewCardViewHolder).bind(onAddCardClicked)
            is Item.Card -> (holder as CardItemViewHolder).bind(item, onCardClick)
        }
    }

    private object Diff : DiffUtil.ItemCallback<Item>() {
        /**
         * For two headers both sides give null, so they count as the same item; two cards match on
         * their ids.
         */
        override fun areItemsTheSame(old: Item, new: Item) = (old as? Item.Card)?.userCard?.id == (new as? Item.Card)?.userCard?.id

        /**
         * This is data class equality, so a change in isDefault or any other card field rebinds
         * the row.
         */
        override fun areContentsTheSame(old: Item, new: Item) = old == new
    }

    private companion object {
        const val HEADER = 0
        const val CARD = 1
    }
}
