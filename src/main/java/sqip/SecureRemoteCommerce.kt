/*
 * Public entry point: start launches SecureRemoteCommerceActivity for a checkout amount and
 * request code, and handleActivityResult reads the Intent that screen returns and reports either a
 * Success with nonce and card or an Error with a code and message through a Callback.
 */
package sqip

import android.app.Activity
import android.content.Intent
import sqip.internal.SecureRemoteCommerceActivity

fun interface Callback<T> {
  fun onResult(result: T)
}

data class SecureRemoteCommerceParameters(val amount: Long)

data class Card(val brand: String, val lastFourDigits: String)

sealed class SecureRemoteCommerceNonceResult {
  data class Success(val nonce: String, val card: Card) : SecureRemoteCommerceNonceResult()

  data class Error(val code: Code, val message: String) : SecureRemoteCommerceNonceResult() {
    enum class Code { NO_NETWORK, USAGE_ERROR }
  }
}

object SecureRemoteCommerce {
  fun start(activity: Activity, parameters: SecureRemoteCommerceParameters, requestCode: Int) =
    SecureRemoteCommerceActivity.start(activity, parameters, requestCode)

  fun handleActivityResult(data: Intent?, callback: Callback<SecureRemoteCommerceNonceResult>) =
    SecureRemoteCommerceActivity.onActivityResult(data, callback)
}
