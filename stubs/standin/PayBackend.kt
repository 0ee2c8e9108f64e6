// Stand-in for the payment backend (a billing service) that com.yandex.pay.network.base.YPayApi talks to.
package standin

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.math.BigDecimal
import java.math.RoundingMode
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import javax.imageio.ImageIO
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * JSON over HTTP on loopback, on a free port ([url]). Callers are the accounts [SignIn] handed tokens to. It keeps
 * each account's cards, billing contacts and cashback, the payment tokens it renders, orders and their transactions;
 * prices come from the [catalogue] (product id -> price) its starter gives. Every transaction answers UNPAID;
 * only a test may set [paid]. A test may also have new transactions ask first for a fingerprint of the payer's
 * browser ([fingerprinting]: a hidden page loaded with the session cookie), then for a 3-D Secure challenge
 * ([threeDS]: a page whose form confirms and sends the browser to the transaction's challenge return path).
 * A card is bound in three calls: new binding (the card's data), verify (the check, which a test may make
 * refuse: [refuseBindings]) and sync (the card joins the account's cards).
 */
class PayBackend(private val catalogue: Map<String, String>) : AutoCloseable {
    private class Account {
        val cards = CopyOnWriteArrayList<JsonObject>()
        var defaultCard: String? = null
        val contacts = CopyOnWriteArrayList<JsonObject>()
        var selectedContact: String? = null
        var cashback: JsonObject? = null
    }

    private class Failure(val code: Int, message: String) : Exception(message)

    private class PaymentToken(val login: String, val cardId: String)

    private class Order(val login: String, val request: JsonObject)

    private class Trx(val orderId: String, val returnPath: String, var fingerprint: Boolean, var challenge: Boolean)

    private val accounts = ConcurrentHashMap<String, Account>()
    private val paymentTokens = ConcurrentHashMap<String, PaymentToken>()
    private val orders = ConcurrentHashMap<String, Order>()
    private val transactions = ConcurrentHashMap<String, Trx>()

    @Volatile
    var billingContactRequired = false

    @Volatile
    var paid = false

    @Volatile
    var fingerprinting = false

    @Volatile
    var threeDS = false
    var refuseBindings = false

    /** Binding id -> the card it would add; card id -> a verified card not yet synced. */
    private val bindings = ConcurrentHashMap<String, JsonObject>()
    private val verified = ConcurrentHashMap<String, JsonObject>()

    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
        createContext("/") { exchange -> handle(exchange) }
        createContext("/fingerprint/") { exchange -> fingerprint(exchange) }
        createContext("/challenge/") { exchange -> challenge(exchange) }
        start()
    }

    val url: String = "http://${server.address.address.hostAddress}:${server.address.port}/"

    fun addCard(login: String, network: String, last4: String): String = UUID.randomUUID().toString().also {
        val account = account(login)
        account.cards += obj("card_id" to it, "card_network" to network, "last4" to last4)
        if (account.defaultCard == null) account.defaultCard = it
    }

    fun addContact(login: String, firstName: String?, lastName: String?, email: String?, phone: String?): String =
        UUID.randomUUID().toString().also {
            val account = account(login)
            account.contacts += obj(
                "id" to it, "first_name" to firstName, "last_name" to lastName, "email" to email, "phone_number" to phone,
            )
            if (account.selectedContact == null) account.selectedContact = it
        }

    fun setCashback(login: String, percent: Int, limit: Int, earned: Int) {
        account(login).cashback = obj("percent" to percent, "limit" to limit, "earned" to earned)
    }

    override fun close() = server.stop(0)

    private fun account(login: String) = accounts.getOrPut(login) { Account() }

    private fun handle(exchange: HttpExchange) {
        val (code, body) = try {
            200 to route(exchange)
        } catch (e: Failure) {
            e.code to obj("error" to e.message)
        } catch (e: Exception) {
            400 to obj("error" to e.toString())
        }
        val bytes = body as? ByteArray ?: body.toString().toByteArray()
        exchange.responseHeaders.add("Content-Type", if (body is ByteArray) "image/png" else "application/json")
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
        exchange.close()
    }

    private fun route(exchange: HttpExchange): Any {
        val login = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("OAuth ")?.let(SignIn::loginOf)
            ?: throw Failure(401, "not signed in")
        val account = account(login)
        val path = exchange.requestURI.path.trim('/').split('/')
        if (exchange.requestMethod == "GET") return when (path[0]) {
            "user" -> obj("uid" to login, "name" to SignIn.accounts[login], "avatar_url" to "${url}avatars/$login")
            "avatars" -> avatar(path[1])
            "cards" -> obj("cards" to JsonArray(account.cards), "default_card_id" to account.defaultCard)
            "contacts" -> obj("contacts" to JsonArray(account.contacts), "selected_id" to account.selectedContact)
            "cashback" -> account.cashback ?: throw Failure(404, "no cashback")
            "merchants" -> obj("billing_contact_required" to billingContactRequired)
            "transactions" -> transaction(path[1].takeIf { transactions[it]?.let { trx -> orders[trx.orderId] }?.login == login })
            else -> throw Failure(404, "no ${exchange.requestURI.path}")
        }
        val body = Json.parseToJsonElement(exchange.requestBody.readBytes().decodeToString()).jsonObject
        return when {
            path == listOf("render") -> render(login, account, body)
            path == listOf("orders") -> createOrder(login, body)
            path[0] == "contacts" -> changeContacts(login, account, path, body)
            path == listOf("bindings") -> obj("binding" to obj("binding_id" to newBinding(body)))
            path == listOf("bindings", "verify") -> {
                val card = bindings.remove(body.str("binding_id")) ?: throw Failure(404, "no binding")
                if (refuseBindings) throw Failure(402, "card declined")
                obj("card_id" to card.str("card_id").also { verified[it!!] = card })
            }
            path == listOf("cards", "sync") -> {
                val card = verified.remove(body.str("card_id")) ?: throw Failure(409, "card not active")
                card.also { account.cards += it }
            }
            path.size == 3 && path[0] == "orders" && path[2] == "transactions" -> {
                val checkoutOrderId = path[1].takeIf { orders[it]?.login == login } ?: throw Failure(404, "no order")
                val returnPath = body.str("challenge_return_path") ?: throw Failure(400, "no challenge return path")
                transaction(UUID.randomUUID().toString().also { transactions[it] = Trx(checkoutOrderId, returnPath, fingerprinting, threeDS) })
            }
            else -> throw Failure(404, "no ${exchange.requestURI.path}")
        }
    }

    /** contacts (adds one), contacts/{id} (replaces it), contacts/{id}/remove, contacts/{id}/select; answers the list. */
    private fun changeContacts(login: String, account: Account, path: List<String>, body: JsonObject): JsonObject {
        val id = path.getOrNull(1)
        val index = account.contacts.indexOfFirst { it.str("id") == id }
        if (id != null && index < 0) throw Failure(404, "no contact $id")
        when (path.getOrNull(2)) {
            null -> if (id == null) {
                addContact(login, body.str("first_name"), body.str("last_name"), body.str("email"), body.str("phone_number"))
            } else {
                account.contacts[index] = JsonObject(body + ("id" to JsonPrimitive(id)))
            }
            "remove" -> {
                account.contacts.removeAt(index)
                if (account.selectedContact == id) account.selectedContact = null
            }
            "select" -> account.selectedContact = id
            else -> throw Failure(404, "no ${path.joinToString("/")}")
        }
        return obj("contacts" to JsonArray(account.contacts), "selected_id" to account.selectedContact)
    }

    /** Prices the cart; with one of the account's cards, also a token that pays this cart with it. */
    private fun render(login: String, account: Account, body: JsonObject): JsonObject {
        val cart = price(body.obj("cart"))
        val cardId = body.str("card_id")?.also { id ->
            if (account.cards.none { it.str("card_id") == id }) throw Failure(404, "no card $id")
        }
        val token = cardId?.let { UUID.randomUUID().toString().also { paymentTokens[it] = PaymentToken(login, cardId) } }
        val cashback = account.cashback?.let {
            val earned = it.int("earned")
            val left = (it.int("limit") - earned).coerceAtLeast(0)
            val points = BigDecimal(cart.str("total")).multiply(BigDecimal(it.int("percent"))).divide(BigDecimal(100)).toInt()
            obj("points" to minOf(points, left), "limit_reached" to (left == 0))
        }
        return obj("currency_code" to body.str("currency_code"), "cart" to cart, "encrypted_token" to token, "cashback" to cashback)
    }

    /** An order needs a payment token rendered for this account, and the amount its cart prices at. */
    private fun createOrder(login: String, body: JsonObject): JsonObject {
        val token = paymentTokens[body.str("encrypted_data")]?.takeIf { it.login == login } ?: throw Failure(400, "bad payment token")
        val cart = price(body.obj("cart"))
        if (cart.str("total") != body.str("payment_amount")) throw Failure(400, "amount differs from the cart")
        val checkoutOrderId = UUID.randomUUID().toString()
        orders[checkoutOrderId] = Order(login, JsonObject(body + ("card_id" to JsonPrimitive(token.cardId))))
        return obj(
            "order" to obj(
                "order_id" to "order-${orders.size}", "checkout_order_id" to checkoutOrderId,
                "cart" to cart, "currency_code" to body.str("currency_code"),
            )
        )
    }

    private fun transaction(id: String?): JsonObject {
        val trx = transactions[id ?: throw Failure(404, "no transaction")]!!
        val status = when {
            trx.fingerprint -> "FINGERPRINTING"
            trx.challenge -> "THREEDS_CHALLENGE"
            paid -> "PAID"
            else -> "UNPAID"
        }
        return obj(
            "transaction" to obj(
                "id" to id, "status" to status, "fingerprint_url" to "${url}fingerprint/$id", "challenge_url" to "${url}challenge/$id",
            )
        )
    }

    /** The hidden page: loaded with the session cookie of the account that pays, it takes the fingerprint step. */
    private fun fingerprint(exchange: HttpExchange) {
        val trx = transactions[exchange.requestURI.path.substringAfterLast('/')]
        val token = exchange.requestHeaders.getFirst("Cookie")?.substringAfter("Session_id=oauth_prefix", "")?.substringBefore(';')
        val ok = trx != null && token?.let(SignIn::loginOf) == orders[trx.orderId]?.login
        if (ok) trx.fingerprint = false
        page(exchange, if (ok) 200 else 403, "<html><body></body></html>")
    }

    /** The 3-D Secure page: its form posts back here, which confirms and sends the browser to the return path. */
    private fun challenge(exchange: HttpExchange) {
        val trx = transactions[exchange.requestURI.path.substringAfterLast('/')]
        when {
            trx == null -> page(exchange, 404, "no transaction")
            exchange.requestMethod == "POST" -> {
                trx.challenge = false
                exchange.responseHeaders.add("Location", url + trx.returnPath.trimStart('/'))
                page(exchange, 303, "")
            }
            else -> page(exchange, 200, "<html><body><form method=\"post\"><button>Confirm</button></form></body></html>")
        }
    }

    private fun page(exchange: HttpExchange, code: Int, html: String) {
        val bytes = html.toByteArray()
        exchange.responseHeaders.add("Content-Type", "text/html; charset=utf-8")
        exchange.sendResponseHeaders(code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
        exchange.close()
    }
    /** Takes a card with a valid-looking number and an expiry; its network comes from the number's first digits. */
    private fun newBinding(body: JsonObject): String {
        val number = body.str("card_number").orEmpty()
        val month = body.str("expiration_month")?.toIntOrNull()
        if (!number.matches(Regex("\\d{16,19}")) || month !in 1..12 || body.str("cvn")?.length != 3) throw Failure(400, "bad card data")
        val prefix = number.take(4).toInt()
        val network = when {
            number[0] == '4' -> "VISA"
            prefix in 2200..2204 -> "MIR"
            prefix / 100 in 51..55 || prefix in 2221..2720 -> "MASTERCARD"
            else -> "UNKNOWN"
        }
        val card = obj("card_id" to UUID.randomUUID().toString(), "card_network" to network, "last4" to number.takeLast(4))
        return UUID.randomUUID().toString().also { bindings[it] = card }
    }

    private fun price(cart: JsonObject): JsonObject {
        var total = BigDecimal.ZERO
        val items = cart["items"]!!.jsonArray.map {
            val id = it.jsonObject.str("product_id")!!
            val quantity = it.jsonObject.str("quantity")!!
            val price = BigDecimal(catalogue[id] ?: throw Failure(400, "no product $id in the catalogue"))
            val sum = price.multiply(BigDecimal(quantity)).also { sum -> total += sum }
            obj("product_id" to id, "quantity" to quantity, "price" to price.money(), "total" to sum.money())
        }
        return obj("items" to JsonArray(items), "total" to total.money())
    }

    /** A square in a colour of the account's own. */
    private fun avatar(login: String): ByteArray {
        val image = BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB)
        image.createGraphics().apply { color = Color(login.hashCode() and 0xFFFFFF); fillRect(0, 0, 64, 64); dispose() }
        return ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
    }

    private fun BigDecimal.money() = setScale(2, RoundingMode.HALF_UP).toPlainString()

    private fun JsonObject.obj(key: String) = getValue(key).jsonObject
    private fun JsonObject.str(key: String) = (get(key) as? JsonPrimitive)?.takeIf { it !is JsonNull }?.content
    private fun JsonObject.int(key: String) = getValue(key).jsonPrimitive.content.toInt()

    private fun obj(vararg pairs: Pair<String, Any?>) = JsonObject(pairs.associate { (key, value) ->
        key to when (value) {
            null -> JsonNull
            is JsonElement -> value
            is Number -> JsonPrimitive(value)
            is Boolean -> JsonPrimitive(value)
            else -> JsonPrimitive(value.toString())
        }
    })
}
