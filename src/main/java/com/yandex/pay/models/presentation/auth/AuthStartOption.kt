package com.yandex.pay.models.presentation.auth

/**
 * How sign-in starts: with the account already chosen (DEFAULT) or by choosing one (SELECT_USER).
 */
internal enum class AuthStartOption { DEFAULT, SELECT_USER }
