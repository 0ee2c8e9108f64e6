// Stand-in for the account sign-in service: accounts on the device, a chooser screen, and the tokens it hands out.
package standin

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import androidx.activity.result.contract.ActivityResultContract
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

object SignIn {
    /** Accounts that may sign in: login -> display name. */
    val accounts: MutableMap<String, String> = ConcurrentHashMap()

    /** The account signed in on the device, if any. */
    @Volatile
    var current: String? = null

    private val tokens = ConcurrentHashMap<String, String>()

    fun signIn(login: String): String {
        require(login in accounts) { "no account $login" }
        current = login
        return UUID.randomUUID().toString().also { tokens[it] = login }
    }

    fun loginOf(token: String): String? = tokens[token]
}

/** Signs the device's account in at once; asked to select a user, or with none on the device, shows the accounts. */
class SignInActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val current = SignIn.current
        if (current != null && !intent.getBooleanExtra(EXTRA_SELECT_USER, false)) return finishWith(current)
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            SignIn.accounts.forEach { (login, name) ->
                addView(Button(context).apply {
                    text = name
                    setOnClickListener { finishWith(login) }
                })
            }
        })
    }

    private fun finishWith(login: String) {
        setResult(RESULT_OK, Intent().putExtra(EXTRA_TOKEN, SignIn.signIn(login)))
        finish()
    }

    internal companion object {
        const val EXTRA_SELECT_USER = "select_user"
        const val EXTRA_TOKEN = "token"
    }
}

/** Input: whether to let the user pick an account; output: the token, or null when sign-in was left. */
class SignInContract : ActivityResultContract<Boolean, String?>() {
    override fun createIntent(context: Context, input: Boolean): Intent =
        Intent(context, SignInActivity::class.java).putExtra(SignInActivity.EXTRA_SELECT_USER, input)

    override fun parseResult(resultCode: Int, intent: Intent?): String? =
        intent?.takeIf { resultCode == Activity.RESULT_OK }?.getStringExtra(SignInActivity.EXTRA_TOKEN)
}
