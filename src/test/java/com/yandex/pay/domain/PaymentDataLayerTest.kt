/*
 * Drives a PaymentInteractor against a PayBackend HTTP server on loopback, and also checks contact
 * validation. The interactor is built from real use cases and a real YPayApi. Its catalogue prices
 * "gems" at 99.50. The interactor() helper points YPayApi at that server, signs in the account
 * "carol", and builds the use-case graph over one shared AuthFacade, dispatcher set and YPayApi.
 * Each processPayment() call is collected into a list of TransactionState values. The server is
 * stopped after every test.
 */
package com.yandex.pay.domain

import com.yandex.pay.CurrencyCode
import com.yandex.pay.MerchantData
import com.yandex.pay.MerchantId
import com.yandex.pay.MerchantName
import com.yandex.pay.MerchantUrl
import com.yandex.pay.Metadata
import com.yandex.pay.PaymentCart
import com.yandex.pay.PaymentData
import com.yandex.pay.PaymentType
import com.yandex.pay.Product
import com.yandex.pay.Quantity
import com.yandex.pay.YPayApiEnvironment
import com.yandex.pay.YPayConfig
import com.yandex.pay.base.architecture.coroutines.CoroutineDispatchers
import com.yandex.pay.data.auth.AuthFacade
import com.yandex.pay.data.cards.CardSelection
import com.yandex.pay.data.paymentsheet.PaymentSheetRepository
import com.yandex.pay.domain.cards.GetCardsUseCase
import com.yandex.pay.domain.cards.GetDefaultCardUseCase
import com.yandex.pay.domain.contact.billing.BillingContactsUpdates
import com.yandex.pay.domain.contact.billing.GetBillingContactsFlowUseCase
import com.yandex.pay.domain.contact.billing.GetSelectedBillingContactFlowUseCase
import com.yandex.pay.domain.paymentsheet.GetPaymentDetailsUseCase
import com.yandex.pay.domain.transaction.PaymentInteractor
import com.yandex.pay.models.domain.TransactionState
import com.yandex.pay.models.domain.contact.Contact
import com.yandex.pay.models.domain.contact.ContactField.EMAIL
import com.yandex.pay.models.domain.contact.ContactField.PHONE
import com.yandex.pay.models.domain.contact.FailedReason.EMPTY
import com.yandex.pay.models.domain.contact.FailedReason.INVALID
import com.yandex.pay.models.domain.contact.FailedValidation
import com.yandex.pay.models.domain.contact.ValidationStatus
import com.yandex.pay.models.domain.contact.validate
import com.yandex.pay.models.network.converters.CartConverter
import com.yandex.pay.models.network.converters.UserContactConverter
import com.yandex.pay.network.base.YPayApi
import com.yandex.pay.network.usecases.CheckTrxUseCase
import com.yandex.pay.network.usecases.CreateOrderUseCase
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.PayBackend
import standin.SignIn

@RunWith(RobolectricTestRunner::class)
class PaymentDataLayerTest {
    /**
     * JUnit makes a new instance, and so a new server, for each test. The catalogue must hold
     * every product a cart names, or PayBackend's pricing answers 400.
     */
    private val backend = PayBackend(mapOf("gems" to "99.50"))

    @After
    fun tearDown() = backend.close()

    private fun interactor(): PaymentInteractor {
        // Set before the YPayApi below is created, so that the api is pointed at this test's
        // loopback URL.
        System.setProperty(YPayApi.BASE_URL_PROPERTY, backend.url)
        // PayBackend answers 401 unless the Authorization token maps back to a login through
        // SignIn.loginOf. So the account is registered and its token handed to the AuthFacade
        // before any request.
        SignIn.accounts["carol"] = "Carol"
        val auth = AuthFacade().apply { updateToken(SignIn.signIn("carol")) }
        val dispatchers = CoroutineDispatchers()
        val api = YPayApi(auth, dispatchers)
        // A cart of 3 "gems" in RUB, which the backend prices at 3 × 99.50 = 298.50.
        val sheet = PaymentSheetRepository(
            YPayConfig(MerchantData(MerchantId("m1"), MerchantName("Shop"), MerchantUrl("https://shop.example/")), YPayApiEnvironment.PROD),
            PaymentData(PaymentCart(listOf(Product("gems", null, Quantity("3")))), PaymentType.InApp, CurrencyCode.RUB, Metadata("{}")),
        )
        // One CardSelection is shared by the two card use cases. One AuthFacade, dispatcher set
        // and api serve every use case, so all of them act for the same signed-in account.
        return PaymentInteractor(
            CardSelection().let { GetDefaultCardUseCase(dispatchers, GetCardsUseCase(dispatchers, api, it), auth, it) },
            GetPaymentDetailsUseCase(dispatchers, api, sheet, CartConverter()),
            GetSelectedBillingContactFlowUseCase(
                dispatchers, GetBillingContactsFlowUseCase(dispatchers, api, auth, UserContactConverter(), BillingContactsUpdates()),
            ),
            CreateOrderUseCase(dispatchers, api, CartConverter(), UserContactConverter()),
            CheckTrxUseCase(dispatchers, api),
            api,
        )
    }

    @Test
    fun `a payment ends in success only once the billing service says paid`() = runBlocking {
        val interactor = interactor()
        // The account has no cards yet, since GET cards answers an empty list, and the flow's last
        // state must be Error.
        val noCard = interactor.processPayment().toList()
        assertTrue(noCard.last() is TransactionState.Error)

        // As the account had no default card, addCard also makes this card the default.
        backend.addCard("carol", "VISA", "4242")
        val unpaid = interactor.processPayment().toList()
        assertEquals(TransactionState.Initial, unpaid.first())
        // Each transaction answers UNPAID while backend.paid is false, and the error message must
        // end with "unpaid". The list's text becomes the failure message.
        assertTrue(unpaid.toString(), (unpaid.last() as TransactionState.Error).exception.message!!.endsWith("unpaid"))

        // The backend reads paid on every transaction query, so from here on transactions answer
        // PAID. The expected list is exactly Initial then Success, with nothing in between.
        backend.paid = true
        assertEquals(listOf(TransactionState.Initial, TransactionState.Success), interactor.processPayment().toList())
    }

    @Test
    fun `a billing contact needs a well-formed phone and e-mail`() {
        assertEquals(ValidationStatus.Valid, Contact(phone = "+7 900 123-45-67", email = "a@b.example").validate())
        assertEquals(
            ValidationStatus.Error(listOf(FailedValidation(PHONE, EMPTY), FailedValidation(EMAIL, INVALID))),
            Contact(phone = " ", email = "a@b").validate(),
        )
    }
}
