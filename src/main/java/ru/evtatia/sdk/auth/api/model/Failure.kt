package ru.evtatia.sdk.auth.api.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.Serializable

/**
 * Sealed base of the failure types, serialized by subclass.
 */
@Parcelize
@Serializable
sealed class Failure : Throwable(), Parcelable
