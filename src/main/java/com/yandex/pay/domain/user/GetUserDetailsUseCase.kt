/*
 * Emits the user's uid, name and avatar inside authFacade.onEachToken on the IO dispatcher,
 * downloading and decoding the avatar into a drawable.
 */
package com.yandex.pay.domain.user

import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import com.yandex.pay.base.architecture.coroutines.CoroutineDispatchers
import com.yandex.pay.core.domain.FlowUseCase
import com.yandex.pay.data.auth.AuthFacade
import com.yandex.pay.domain.onEachToken
import com.yandex.pay.models.domain.UserDetails
import com.yandex.pay.network.base.YPayApi
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow

internal class GetUserDetailsUseCase @Inject constructor(
    dispatchers: CoroutineDispatchers,
    private val api: YPayApi,
    private val authFacade: AuthFacade,
) : FlowUseCase<Unit, UserDetails>(dispatchers.io) {
    /** An avatar that fails to load leaves the placeholder. */
    override fun run(params: Unit): Flow<UserDetails> = authFacade.onEachToken {
        // A failed details call throws here, so no partial UserDetails is built.
        val user = api.userDetails().getOrThrow()
        // Avatar problems never fail the result. A missing URL, a failed download or bytes that
        // BitmapFactory cannot decode (it returns null) all leave the avatar null.
        val avatar = user.avatarUrl?.let { url -> api.download(url).getOrNull() }
            ?.let { BitmapFactory.decodeByteArray(it, 0, it.size) }
        UserDetails(user.uid, user.name, avatar?.let { BitmapDrawable(null, it) })
    }
}
