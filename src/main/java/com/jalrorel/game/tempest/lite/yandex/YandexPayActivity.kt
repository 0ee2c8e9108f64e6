/*
 * Hands a purchase from a Unity game to Yandex Pay and reports the outcome back to the game.
 * startYandexSDK stores the JSON, product id and order id in the shared staticObj and starts a new
 * instance of this activity. That instance's onCreate immediately launches the payment flow,
 * building the cart and metadata from staticObj. The result callback builds a
 * "status,productID,orderID" string, sends it to the Unity object "YandexPaySDK" through
 * GetMessage, and closes the activity. staticObj must therefore be filled before the activity is
 * created.
 */
package com.jalrorel.game.tempest.lite.yandex

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AppCompatActivity
import com.unity3d.player.UnityPlayer
import com.yandex.pay.CurrencyCode
import com.yandex.pay.MerchantData
import com.yandex.pay.MerchantId
import com.yandex.pay.MerchantName
import com.yandex.pay.MerchantUrl
import com.yandex.pay.Metadata
import com.yandex.pay.PaymentCart
import com.yandex.pay.PaymentData
import com.yandex.pay.PaymentSession
import com.yandex.pay.PaymentType
import com.yandex.pay.Product
import com.yandex.pay.Quantity
import com.yandex.pay.YPayApiEnvironment
import com.yandex.pay.YPayConfig
import com.yandex.pay.YPayContract
import com.yandex.pay.YPayContractParams
import com.yandex.pay.YPayResult
import com.yandex.pay.YaPay

class YandexPayActivity : AppCompatActivity() {

     /**
      * Shared by the instance that calls startYandexSDK and the instance Android creates, since
      * they are different objects; values stay until the next purchase overwrites them.
      */
     object staticObj {
        @JvmStatic
        var jsonData: String = ""
        var productID: String = ""
        var orderID: String = ""
    }

    /**
     * Registered in a property initializer so it exists before the activity starts, as the
     * Activity Result API requires. For example, productID "gem5" and orderID "42" cancelled gives
     * "cancelled,gem5,42".
     */
    private val yandexPayLauncher: ActivityResultLauncher<YPayContractParams> =
        registerForActivityResult(YPayContract()) { result -> when (result) {
            is YPayResult.Cancelled -> {
                paymentResult("cancelled," + staticObj.productID + "," + staticObj.orderID)
            }


            is YPayResult.Failure -> {
                paymentResult("failure,"  + staticObj.productID + "," + staticObj.orderID)
            }
            is YPayResult.Success -> {
                // Пользователь успешно оплатил корзину.
                paymentResult("success,"  + staticObj.productID + "," + staticObj.orderID)            }
        } }

    /**
     * Every session uses the same fixed merchant identity and the production API environment.
     */
    private fun getPayConfig(): YPayConfig {
        return YPayConfig(
            merchant = MerchantData(
                MerchantId("YOUR_MERCHANT_ID"), // идентификатор продавца
                MerchantName("ExampleStudio"), // название продавца
                MerchantUrl("https://studio.example/") // ссылка на сайт продавца
            ),
            environment = YPayApiEnvironment.PROD
        )
    }


    private fun getPaymentSession(): PaymentSession {
        return YaPay.getPaymentSession(this, getPayConfig())
    }

    /**
     * The cart always holds exactly one product, with quantity "1" and no image, identified by the
     * stored productID.
     */
    private fun getPaymentCart(): PaymentCart {
        // определяем корзину пользователя
        val product = Product(
            id = staticObj.productID,
            image = null,
            quantity = Quantity("1")
        )
        return PaymentCart(listOf(product))

    }

    /**
     * The caller's JSON is passed unchanged as extraInfo, and the payment is an in-app charge in
     * rubles.
     */
    private fun getPaymentData(): PaymentData {
        val cart = getPaymentCart()
        return PaymentData(
            cart = cart,
            paymentType = PaymentType.InApp,
            currencyCode = CurrencyCode.RUB,
            // Произвольный набор данных о покупке
            metadata = Metadata(
                extraInfo = staticObj.jsonData
            )
        )
    }

    /**
     * Builds the session and payment data and launches the payment UI right away; the outcome
     * arrives in the yandexPayLauncher callback.
     */
    public fun  initYandexSDK()
    {
        Log.d("YANDEX_", "YANDEX_initYandexSDK")
        yandexPayLauncher.launch(
            YPayContractParams(
                paymentSession = getPaymentSession(),
                paymentData = getPaymentData(),
            )
        )
    }
    /**
     * Payment starts as soon as the activity is created, with no screen of its own.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
// Do all initializations here
        initYandexSDK()

    }
    /**
     * Finishing returns control to the game once the result string has been delivered.
     */
    public fun paymentResult(data: String)
    {
        Log.d("YANDEX_", "YANDEX_paymentResult_" + data)
        UnityPlayer.UnitySendMessage("YandexPaySDK", "GetMessage", data)
        finish()
    }

    /**
     * Shows the message briefly, forwards the same text to Unity, then closes the activity.
     */
    fun showToast(message: String) {
        Log.d("YANDEX_", "YANDEX_showToast_" + message)
        Toast.makeText(applicationContext, message, Toast.LENGTH_SHORT).show()
        UnityPlayer.UnitySendMessage("YandexPaySDK", "GetMessage", message)
        finish()
    }

    /**
     * Must run before the activity is created, because getPaymentCart and getPaymentData read
     * these values during onCreate.
     */
    public fun startYandexSDK(activity: Activity, json: String, ProductID: String, OrderID: String) {
        staticObj.jsonData = json
        staticObj.productID = ProductID
        staticObj.orderID = OrderID

        Log.d("YANDEX_", "YANDEX_startYandexSDK")
        Log.d("YANDEX_", "YANDEX_startYandexSDK_" + staticObj.productID)
        Log.d("YANDEX_", "YANDEX_startYandexSDK_" + staticObj.orderID)
        Log.d("YANDEX_", "YANDEX_startYandexSDK_" + staticObj.jsonData)
        // Starts a new instance of this class, which reads the values from staticObj rather than
        // from this object.
        activity.startActivity(Intent(activity, this.javaClass))
    }



}
