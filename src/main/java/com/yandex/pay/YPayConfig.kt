/*
 * Merchant configuration, Parcelable so it travels in an intent; as a data class it compares by
 * value, so equal configs share one session graph in PaymentSessionFacade.
 */
package com.yandex.pay

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.Serializable

@Parcelize
public data class YPayConfig(
    val merchant: MerchantData,
    val environment: YPayApiEnvironment,
) : Parcelable

@Parcelize
public data class MerchantData(
    val id: MerchantId,
    val name: MerchantName,
    val url: MerchantUrl,
) : Parcelable

@Serializable
@Parcelize
public data class MerchantUrl(val value: String) : Parcelable

public enum class YPayApiEnvironment { PROD }
