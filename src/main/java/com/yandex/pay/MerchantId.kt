/*
 * Wraps the merchant id string so it can travel in a Parcel or through kotlinx serialization.
 * writeToParcel writes the single string, and CREATOR reads it back the same way.
 */
package com.yandex.pay

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.Serializable

@Serializable
/**
 * Идентификатор продавца.
 */
public data class MerchantId(val value: String) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(value)
    }

    public companion object {
        @JvmField
        public val CREATOR: Parcelable.Creator<MerchantId> = object : Parcelable.Creator<MerchantId> {
            override fun createFromParcel(parcel: Parcel): MerchantId {
                // Throws if the parcel holds null at this position.
                return MerchantId(parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<MerchantId?> {
                return arrayOfNulls<MerchantId>(size)
            }
        }
    }
}
