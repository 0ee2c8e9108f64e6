/*
 * Models a saved card and the user's profile for display. A bank logo may come in light and dark
 * variants, and getAvailableUrl falls back to the other variant when the theme's one is missing.
 */
package com.yandex.pay.models.domain

import android.graphics.drawable.Drawable
import kotlinx.serialization.Serializable

@Serializable
enum class CardNetwork { VISA, MASTERCARD, MIR, UNKNOWN }

@Serializable
data class BankLogo(val light: String? = null, val dark: String? = null)

/** The logo for the theme, else the other one. */
fun BankLogo.getAvailableUrl(isDarkMode: Boolean): String? = if (isDarkMode) dark ?: light else light ?: dark

/**
 * isDefault is set when the backend's default card id equals this card's id.
 */
data class UserCard(
    val id: CardId,
    val cardNetwork: CardNetwork,
    val lastFourDigits: String,
    val bankLogo: BankLogo?,
    val isDefault: Boolean,
)

data class UserDetails(val uid: String, val name: String, val avatar: Drawable?)
