/*
 * Pairs each supported language with its two-letter code string.
 */
package com.yandex.pay.models.presentation

internal enum class LanguageCode(val code: String) {
    RU("ru"),
    EN("en"),
}
