/*
 * Displays the user's cards in a list and forwards card taps, add-card taps, back clicks and
 * select-button clicks to CardListViewModel. BaseFragment delivers each CardListUiState to render,
 * which rebuilds the adapter list as a header followed by the state's cards. The adapter lives as
 * long as the fragment, while the binding is tied to the view. For that reason the views are wired
 * in onViewCreated, after super has run.
 */
package com.yandex.pay.presentation.cardlist

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.yandex.pay.R
import com.yandex.pay.base.architecture.boilerplates.injectedViewModel
import com.yandex.pay.base.architecture.boilerplates.viewBinding
import com.yandex.pay.base.architecture.mvi.BaseFragment
import com.yandex.pay.databinding.YpayFragmentCardListBinding
import com.yandex.pay.models.domain.UserCard
import com.yandex.pay.models.presentation.cardlist.CardListSideEffect
import com.yandex.pay.models.presentation.cardlist.CardListUiState
import com.yandex.pay.presentation.views.buttons.MainButton

internal class CardsListFragment : BaseFragment<CardListUiState, CardListSideEffect>(R.layout.ypay_fragment_card_list) {

    private val binding by viewBinding(bindingInitializer = YpayFragmentCardListBinding::bind)

    override val viewModel: CardListViewModel by injectedViewModel()

    /**
     * The adapter is created with the fragment instance rather than the view, so the same adapter
     * is reattached whenever the view is recreated.
     */
    private val cardListAdapter = CardListRecyclerAdapter(
        onCardClick = ::onCardClick,
        onAddCardClicked = ::onAddCardClicked,
    )

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
    }

    private fun initViews() {
        with(binding) {
            ypayCardsList.adapter = cardListAdapter
            ypayBackButton.setOnClickListener {
                viewModel.onBackPressed()
            }
            // The bottom bar button is enabled immediately, and its click goes straight to
            // onSelectButtonClick on the view model.
            ypayBottomBar.updateButton(
                state = MainButton.State.ENABLED,
                title = getString(com.yandex.pay.base.R.string.ypay_card_selection_button_title),
                onClick = viewModel::onSelectButtonClick,
            )
        }
    }

    private fun onCardClick(userCard: UserCard) {
        viewModel.selectCard(userCard)
    }

    private fun onAddCardClicked() {
        viewModel.addCardClicked()
    }

    override fun render(state: CardListUiState) {
        // The header always comes first, so an empty card list still produces one row. Three cards
        // give four items.
        val recyclerItems = listOf(CardListRecyclerAdapter.Item.Header) + state.cards
        cardListAdapter.submitList(recyclerItems)
    }

    companion object {

        /**
         * A null preloadItemsCount is stored as a null bundle value under preload_items_count.
         */
        fun newInstance(preloadItemsCount: Int?): Fragment = CardsListFragment().apply {
            arguments = bundleOf(
                "preload_items_count" to preloadItemsCount
            )
        }
    }
}
