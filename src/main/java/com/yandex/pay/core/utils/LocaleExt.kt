/*
 * Reads the locale configured on YaPay, reads the context's current system locale, and looks up a
 * string in a chosen language.
 */
package com.yandex.pay.core.utils

import android.content.Context
import android.content.res.Configuration
import android.os.Build
import androidx.annotation.StringRes
import com.yandex.pay.Locale
import com.yandex.pay.YaPay
import com.yandex.pay.models.presentation.LanguageCode

internal fun currentPayLocale(): Locale = YaPay.locale

internal val Context.currentLocale: java.util.Locale
    get() = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        resources.configuration.locales[0]
    } else {
        @Suppress("DEPRECATION")
        resources.configuration.locale
    }

@Suppress("MagicNumber")
internal fun Context.getStringWithLocale(languageCode: LanguageCode, @StringRes stringRes: Int): String {
    // The configuration is copied so the context's own resources keep their locale. Only the copy
    // is switched to the language code, and a context created from that copy resolves the string.
    val configuration = Configuration(resources.configuration)
    configuration.setLocale(java.util.Locale(languageCode.code))

    return createConfigurationContext(configuration).getString(stringRes)
}
