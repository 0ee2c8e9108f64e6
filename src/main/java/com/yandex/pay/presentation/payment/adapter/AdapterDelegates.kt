/*
 * Supplies the adapter delegates for the payment screen list, one per AdapterContract subtype:
 * cart rows (add card, card, cashback, loading), order summary rows, and billing contact rows.
 * Each delegate inflates its view binding and, on bind, dispatches on the item's sealed type to a
 * private extension that pushes a state object into the row's custom view. The cart helpers also
 * replace the snippet's click listener each time, so a recycled row never keeps a previous item's
 * handler. Both contact delegates share one layout and use setupErrorState to switch between error
 * and normal colouring.
 */
package com.yandex.pay.presentation.payment.adapter

import android.content.res.ColorStateList
import android.graphics.PorterDuff
import androidx.core.widget.ImageViewCompat
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate
import com.hannesdorfmann.adapterdelegates4.dsl.adapterDelegateViewBinding
import com.yandex.pay.base.R
import com.yandex.pay.core.utils.hide
import com.yandex.pay.core.utils.isDarkMode
import com.yandex.pay.core.utils.setTextOrHide
import com.yandex.pay.core.utils.show
import com.yandex.pay.databinding.YpayItemPaymentScreenBillingContactBinding
import com.yandex.pay.databinding.YpayItemPaymentScreenCartBinding
import com.yandex.pay.databinding.YpayItemPaymentScreenSummaryBinding
import com.yandex.pay.models.domain.contact.ValidationStatus
import com.yandex.pay.models.domain.getAvailableUrl
import com.yandex.pay.presentation.payment.CardDetailsFormatter
import com.yandex.pay.presentation.views.PaymentSnippetView
import com.yandex.pay.presentation.views.SummaryItemView
import com.yandex.pay.presentation.views.contact.getEmailInUIFormat
import com.yandex.pay.presentation.views.contact.getErrorTitle
import com.yandex.pay.presentation.views.contact.getFullName

/**
 * Renders AdapterContract.ListItem rows. The binding is inflated with attachToRoot false because
 * the RecyclerView attaches the row itself.
 */
internal fun listItemAdapterDelegate()
        : AdapterDelegate<List<AdapterContract>
        > =
    adapterDelegateViewBinding<
            AdapterContract.ListItem,
            AdapterContract,
            YpayItemPaymentScreenCartBinding>(
        { layoutInflater, parent ->
            YpayItemPaymentScreenCartBinding.inflate(
                layoutInflater,
                parent,
                false
            )
        }
    ) {
        bind {
            // Picks the helper matching the kind of cart entry. The loading case takes no data.
            when (val listItem = item.listItemType) {
                is ListItemType.AddCardItem -> binding.bindAddCardItem(listItem)
                is ListItemType.CardItem -> binding.bindCardItem(listItem)
                is ListItemType.CashBackItem -> binding.bindCashBackItem(listItem)
                is ListItemType.LoadingItem -> binding.bindLoadingItem()
            }
        }
    }

/**
 * Renders AdapterContract.SummaryItem rows. The summary is either a loading placeholder or the
 * full merchant and amount state.
 */
internal fun summaryItemAdapterDelegate(): AdapterDelegate<List<AdapterContract>> =
    adapterDelegateViewBinding<
            AdapterContract.SummaryItem,
            AdapterContract,
            YpayItemPaymentScreenSummaryBinding
            >(
        { layoutInflater, parent ->
            YpayItemPaymentScreenSummaryBinding.inflate(
                layoutInflater,
                parent,
                false
            )
        }
    ) {
        bind {
            when (val summaryItem = item.summaryItem) {
                is SummaryItemType.LoadingSummaryItem -> binding.bindLoadingItem()
                is SummaryItemType.SummaryItem -> binding.bindSummaryItem(summaryItem)
            }
        }
    }

/**
 * The add-card row shows a fixed state, so only the click callback comes from the item.
 */
private fun YpayItemPaymentScreenCartBinding.bindAddCardItem(item: ListItemType.AddCardItem) {
    paymentSnippetView.update(PaymentSnippetView.State.AddNewCard)
    paymentSnippetView.setOnClickListener { item.onClick() }
}

private fun YpayItemPaymentScreenCartBinding.bindCardItem(item: ListItemType.CardItem) {
    // The card label comes from CardDetailsFormatter. The logo URL is chosen for the current dark
    // or light theme and is null when the card has no bank logo.
    paymentSnippetView.update(
        PaymentSnippetView.State.Card(
            lastFourDigitsString = CardDetailsFormatter.getCardNumberTitle(
                context = root.context,
                card = item.userCard
            ),
            logoUrl = item.userCard.bankLogo?.getAvailableUrl(
                isDarkMode = root.resources.isDarkMode
            ),
            isMutableView = true
        )
    )
    paymentSnippetView.setOnClickListener { item.onClick() }
}

private fun YpayItemPaymentScreenCartBinding.bindCashBackItem(item: ListItemType.CashBackItem) {
    // Both cashback states map to the same PlusPoints view state and differ only in the count
    // passed.
    when (val plusPointsState = item.plusPointsState) {
        // -1 stands for the reached limit
        is ListItemType.CashBackItem.CashBackItemState.PlusPointLimitReached -> paymentSnippetView.update(
            PaymentSnippetView.State.PlusPoints(
                pointsCount = -1,
                isMutableView = true
            )
        )

        is ListItemType.CashBackItem.CashBackItemState.PlusPoints -> paymentSnippetView.update(
            PaymentSnippetView.State.PlusPoints(
                pointsCount = plusPointsState.points,
                isMutableView = true
            )
        )
    }
    // Set after the update in either branch, so every cashback row forwards its click to the item.
    paymentSnippetView.setOnClickListener { item.onClick() }
}

private fun YpayItemPaymentScreenCartBinding.bindLoadingItem() {
    paymentSnippetView.update(PaymentSnippetView.State.Loading)
    // A loading row may reuse a view that was bound to a clickable item. Clearing the listener
    // stops taps on the placeholder from calling the old item's callback.
    paymentSnippetView.setOnClickListener(null)
}

private fun YpayItemPaymentScreenSummaryBinding.bindLoadingItem() {
    ypaySummary.update(SummaryItemView.State.Loading)
}

private fun YpayItemPaymentScreenSummaryBinding.bindSummaryItem(
    item: SummaryItemType.SummaryItem,
) {
    // Whether plus points count toward the payment is taken directly from item.isEnabled.
    val state = SummaryItemView.State.Normal(
        merchantName = item.merchantName,
        currencyCode = item.currencyCode,
        orderSum = item.orderSum,
        isPlusPointsArePartOfPayment = item.isEnabled,
    )

    ypaySummary.update(state)
}

/**
 * Both branches set the indicator visibility, the accessory tint and the subtitle colour. A
 * recycled view switching between error and normal is therefore fully overwritten. SRC_IN makes
 * the tint colour replace the image's own colours while keeping its alpha.
 */
private fun setupErrorState(binding: YpayItemPaymentScreenBillingContactBinding, isError: Boolean) {
    if (isError) {
        binding.ypayErrorIndicatorImage.show()
        val color = binding.root.context.getColor(R.color.ypay_text_negative)
        ImageViewCompat.setImageTintMode(binding.ypayAccessoryImage, PorterDuff.Mode.SRC_IN)
        ImageViewCompat.setImageTintList(binding.ypayAccessoryImage, ColorStateList.valueOf(color))
        binding.ypaySubtitle.setTextColor(color)
    } else {
        binding.ypayErrorIndicatorImage.hide()
        val color = binding.root.context.getColor(R.color.ypay_text_tertiary)
        ImageViewCompat.setImageTintMode(binding.ypayAccessoryImage, PorterDuff.Mode.SRC_IN)
        ImageViewCompat.setImageTintList(binding.ypayAccessoryImage, ColorStateList.valueOf(color))
        binding.ypaySubtitle.setTextColor(color)
    }
}

/**
 * Renders a single billing contact: the title is the full name and the subtitle depends on
 * validation.
 */
internal fun billingContactItemAdapterDelegate(): AdapterDelegate<List<AdapterContract>
        > =
    adapterDelegateViewBinding<
            AdapterContract.ContactItem,
            AdapterContract,
            YpayItemPaymentScreenBillingContactBinding>(
        { layoutInflater, parent ->
            YpayItemPaymentScreenBillingContactBinding.inflate(
                layoutInflater,
                parent,
                false
            )
        }
    ) {
        bind {
            binding.root.setOnClickListener {
                item.onClick()
            }

            binding.ypayTitle.setTextOrHide(getFullName(item.billingContact, context))

            val validationStatus = item.billingContact.validationStatus
            // Only an Error validation status counts as an error. Every other status gets the
            // normal tertiary styling.
            val isErrorState = validationStatus is ValidationStatus.Error
            setupErrorState(binding, isError = isErrorState)

            // In error, the subtitle shows the error title for that status. Otherwise it shows the
            // email formatted for display.
            if (isErrorState) {
                binding.ypaySubtitle.setTextOrHide(
                    getErrorTitle(validationStatus, context)
                )
            } else {
                binding.ypaySubtitle.setTextOrHide(getEmailInUIFormat(item.billingContact, context))
            }
        }
    }

/**
 * Renders the contact holder row, which always uses error styling and a fixed message about more
 * than one field in error.
 */
internal fun billingContactHolderAdapterDelegate(): AdapterDelegate<List<AdapterContract>
        > =
    adapterDelegateViewBinding<
            AdapterContract.ContactHolder,
            AdapterContract,
            YpayItemPaymentScreenBillingContactBinding>(
        { layoutInflater, parent ->
            YpayItemPaymentScreenBillingContactBinding.inflate(
                layoutInflater,
                parent,
                false
            )
        }
    ) {
        bind {
            binding.root.setOnClickListener {
                item.onClick()
            }

            // The layout is shared with contact items, so a recycled view may carry their
            // visibility. Both title and subtitle visibility are set explicitly here.
            binding.ypayTitle.hide()
            binding.ypaySubtitle.show()

            setupErrorState(binding, isError = true)

            // The text is assigned directly rather than through setTextOrHide, because the
            // subtitle was just shown and always gets this string.
            binding.ypaySubtitle.text = context.getString(R.string.ypay_billing_contact_more_one_field_in_error)
        }
    }
