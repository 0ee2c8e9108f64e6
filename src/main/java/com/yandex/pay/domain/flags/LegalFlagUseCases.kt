/*
 * Keeps one boolean in private shared preferences that decides whether the legal text shows.
 * ShowLegalUseCase reads it and inverts it, and SetLegalFlagUseCase writes it. Both run on the IO
 * dispatcher and must use the same file name and key.
 */
package com.yandex.pay.domain.flags

import android.content.Context
import com.yandex.pay.base.architecture.coroutines.CoroutineDispatchers
import com.yandex.pay.core.domain.UseCase
import javax.inject.Inject

private const val PREFS = "ypay_flags"
private const val LEGAL_ACCEPTED = "legal_accepted"

/** The legal text shows until a payment has been started once. */
internal class ShowLegalUseCase @Inject constructor(
    dispatchers: CoroutineDispatchers,
    private val context: Context,
) : UseCase<Unit, Boolean>(dispatchers.io) {
    /**
     * A key that was never written reads as false, so the text shows until the flag is first set
     * to true.
     */
    override suspend fun run(params: Unit): Boolean =
        !context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(LEGAL_ACCEPTED, false)
}

internal class SetLegalFlagUseCase @Inject constructor(
    dispatchers: CoroutineDispatchers,
    private val context: Context,
) : UseCase<Boolean, Unit>(dispatchers.io) {
    override suspend fun run(params: Boolean) {
        // apply() updates the in-memory value at once and writes to disk later, so a read right
        // after this already sees the new flag.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(LEGAL_ACCEPTED, params).apply()
    }
}
