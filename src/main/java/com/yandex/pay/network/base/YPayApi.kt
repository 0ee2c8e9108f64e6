/*
 * Each endpoint is a one-line suspend wrapper. get and post pick the kotlinx serializers for the
 * body and response types, call builds the full address and picks GET or POST by whether there is
 * a body, and request does a blocking HttpURLConnection exchange on the IO dispatcher. Failures in
 * the exchange, from a missing base address to a non-2xx status or a decoding error, come back as
 * Result.failure instead of being thrown. checkTransaction repeats the same GET path as a polling
 * loop.
 */
package com.yandex.pay.network.base

import com.yandex.pay.base.architecture.coroutines.CoroutineDispatchers
import com.yandex.pay.data.auth.AuthFacade
import com.yandex.pay.di.session.SessionScope
import com.yandex.pay.domain.transaction.TrxPollingHandler
import com.yandex.pay.models.domain.CheckoutOrderId
import com.yandex.pay.models.domain.TransactionId
import com.yandex.pay.models.network.UserContactDto
import com.yandex.pay.models.network.request.CreateRequestDto
import com.yandex.pay.models.network.request.NewCardBindingRequestDto
import com.yandex.pay.models.network.request.RenderRequestDto
import com.yandex.pay.models.network.request.StartTrxRequestDto
import com.yandex.pay.models.network.request.SyncUserCardRequestDto
import com.yandex.pay.models.network.request.VerifyBindingRequestDto
import com.yandex.pay.models.network.response.CardDto
import com.yandex.pay.models.network.response.CardsResponseDto
import com.yandex.pay.models.network.response.CashbackLimitsDto
import com.yandex.pay.models.network.response.ContactsResponseDto
import com.yandex.pay.models.network.response.CreateResponseDto
import com.yandex.pay.models.network.response.MerchantSettingsDto
import com.yandex.pay.models.network.response.NewCardBindingResponseDto
import com.yandex.pay.models.network.response.RenderResponseDto
import com.yandex.pay.models.network.response.TransactionResponseDto
import com.yandex.pay.models.network.response.UserDetailsDto
import com.yandex.pay.models.network.response.VerifyBindingResponseDto
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import javax.inject.Inject
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.serializer

/**
 * The payment backend's JSON API. Its base address is the [BASE_URL_PROPERTY] system property, read at each call;
 * the account token goes in the Authorization header.
 */
@SessionScope
internal class YPayApi @Inject constructor(
    private val authFacade: AuthFacade,
    private val dispatchers: CoroutineDispatchers,
) {
    /**
     * Unknown response fields are skipped instead of failing the decode. With explicitNulls off,
     * null properties are left out of request bodies, and absent nullable ones decode as null.
     */
    private val json = Json { ignoreUnknownKeys = true; explicitNulls = false }

    suspend fun userDetails(): Result<UserDetailsDto> = get("user")
    suspend fun cards(): Result<CardsResponseDto> = get("cards")
    suspend fun billingContacts(): Result<ContactsResponseDto> = get("contacts")
    suspend fun saveContact(contact: UserContactDto): Result<ContactsResponseDto> = post("contacts", contact)
    suspend fun updateContact(contact: UserContactDto): Result<ContactsResponseDto> = post("contacts/${contact.id}", contact)
    /**
     * Unit is still encoded, as an empty JSON object, so the body is non-null and call sends a
     * POST.
     */
    suspend fun removeContact(id: String): Result<ContactsResponseDto> = post("contacts/$id/remove", Unit)
    suspend fun selectContact(id: String): Result<ContactsResponseDto> = post("contacts/$id/select", Unit)
    suspend fun cashbackLimits(): Result<CashbackLimitsDto> = get("cashback")
    suspend fun merchantSettings(merchantId: String): Result<MerchantSettingsDto> = get("merchants/$merchantId")
    suspend fun render(request: RenderRequestDto): Result<RenderResponseDto> = post("render", request)
    suspend fun create(request: CreateRequestDto): Result<CreateResponseDto> = post("orders", request)
    suspend fun newCardBinding(request: NewCardBindingRequestDto): Result<NewCardBindingResponseDto> = post("bindings", request)
    suspend fun verifyBinding(request: VerifyBindingRequestDto): Result<VerifyBindingResponseDto> = post("bindings/verify", request)
    suspend fun syncUserCard(request: SyncUserCardRequestDto): Result<CardDto> = post("cards/sync", request)

    suspend fun startTransaction(orderId: CheckoutOrderId, request: StartTrxRequestDto): Result<TransactionResponseDto> =
        post("orders/${orderId.value}/transactions", request)

    /** Polls the transaction until the handler has seen a final state. */
    suspend fun checkTransaction(id: TransactionId, handler: TrxPollingHandler) {
        // Each round fetches the transaction and hands the handler either its transaction or the
        // failure. The loop goes on while handle returns true, so the handler alone decides when
        // polling ends, errors included; rounds are one POLL_INTERVAL apart.
        while (handler.handle(get<TransactionResponseDto>("transactions/${id.value}").map { it.transaction })) {
            delay(POLL_INTERVAL)
        }
    }

    /**
     * Takes a full address instead of a path under the base, and returns the raw body bytes
     * unparsed.
     */
    suspend fun download(url: String): Result<ByteArray> = request(url, "GET", null) { it }

    /**
     * Reified, so the serializer is looked up for the concrete type at each call site.
     */
    private suspend inline fun <reified T> get(path: String): Result<T> = call(path, null, serializer<T>())

    private suspend inline fun <reified B, reified T> post(path: String, body: B): Result<T> =
        call(path, json.encodeToString(serializer<B>(), body), serializer<T>())

    private suspend fun <T> call(path: String, body: String?, serializer: KSerializer<T>): Result<T> {
        // The property is read on every call, so changing it redirects later requests. Trailing
        // slashes are trimmed before the join, so a base ending in "/api//" and the path "cards"
        // give "/api/cards".
        val baseUrl = System.getProperty(BASE_URL_PROPERTY) ?: return Result.failure(IllegalStateException("$BASE_URL_PROPERTY is not set"))
        return request(baseUrl.trimEnd('/') + "/" + path, if (body == null) "GET" else "POST", body) {
            json.decodeFromString(serializer, it.decodeToString())
        }
    }

    private suspend fun <T> request(url: String, method: String, body: String?, read: (ByteArray) -> T): Result<T> =
        withContext(dispatchers.io) {
            // Exceptions from opening, writing, reading or decoding are caught here and returned
            // as a failure.
            runCatching {
                val connection = URL(url).openConnection() as HttpURLConnection
                try {
                    connection.requestMethod = method
                    (authFacade.tokenState.value as? AuthFacade.TokenState.Authorized)?.let {
                        connection.setRequestProperty("Authorization", "OAuth ${it.token}")
                    }
                    if (body != null) {
                        // doOutput has to be set before the output stream is opened. The body is
                        // written as UTF-8, matching the declared charset.
                        connection.doOutput = true
                        connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                        connection.outputStream.use { it.write(body.toByteArray()) }
                    }
                    // Reading responseCode sends the request and waits for the status. The error
                    // body, when the server sends one, is put into the exception message.
                    val code = connection.responseCode
                    if (code !in 200..299) {
                        throw IOException("$method $url: HTTP $code ${connection.errorStream?.use { String(it.readBytes()) }.orEmpty()}")
                    }
                    // The whole body is read into memory before read converts it.
                    read(connection.inputStream.use { it.readBytes() })
                } finally {
                    // Runs on success and on every failure path inside the try, releasing the
                    // connection.
                    connection.disconnect()
                }
            }
        }

    companion object {
        const val BASE_URL_PROPERTY = "ypay.api.url"
        private val POLL_INTERVAL = 1.seconds
    }
}
