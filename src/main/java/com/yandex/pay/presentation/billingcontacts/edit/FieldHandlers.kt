package com.yandex.pay.presentation.billingcontacts.edit

/** Each hands the text typed into its field of the form to the view model. */
internal class NameFieldHandler(viewModel: EditContactViewModel) : (String) -> Unit by viewModel::onNameChanged

internal class SurnameFieldHandler(viewModel: EditContactViewModel) : (String) -> Unit by viewModel::onSurnameChanged

internal class PhoneFieldHandler(viewModel: EditContactViewModel) : (String) -> Unit by viewModel::onPhoneChanged

internal class EmailFieldHandler(viewModel: EditContactViewModel) : (String) -> Unit by viewModel::onEmailChanged
