/*
 * Drives the checkout screen: it configures the WebView, loads the checkout page once, trades the
 * verifier from the callback URL for a nonce over HTTP and reports the outcome to whichever
 * activity is attached. As a singleton it outlives activity recreation, so a late response reaches
 * the new instance.
 */
package sqip.internal

import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import javax.inject.Inject
import javax.inject.Singleton
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import sqip.SecureRemoteCommerceNonceResult.Error
import sqip.SecureRemoteCommerceNonceResult.Success
import sqip.internal.nonce.CreateMasterpassNonceService
import sqip.internal.webview.CALLBACK_URL
import sqip.internal.webview.WebViewManager

@Singleton
internal class SecureRemoteCommerceActivityController @Inject constructor(
  private val webViewManager: WebViewManager,
  private val nonceService: CreateMasterpassNonceService,
  private val baseUrl: String,
  @MasterpassModule.SquareMastercardId private val squareMastercardId: String
) : Callback<Success> {
  private var activity: SecureRemoteCommerceActivity? = null

  fun onActivityCreated(
    intent: Intent,
    activity: SecureRemoteCommerceActivity,
    savedInstanceState: Bundle?,
    webView: WebView
  ) {
    this.activity = activity
    webViewManager.setUp(webView)
    // On recreation the page is not loaded again.
    if (savedInstanceState == null) {
      val amount = intent.getParcelableExtra<SrcParametersParcelable>(
        SecureRemoteCommerceActivity.SECURE_REMOTE_COMMERCE_PARAMS_KEY)!!.amount
      webView.loadUrl("${baseUrl}masterpass/checkout?amount=$amount" +
        "&checkoutId=$squareMastercardId&callbackUrl=$CALLBACK_URL")
    }
  }

  fun onVerifier(verifier: String?) {
    // A null verifier means the checkout did not succeed, and the screen finishes without setting
    // a result here.
    if (verifier == null) {
      activity?.finish()
    } else {
      nonceService.createNonce(mapOf("verifier" to verifier)).enqueue(this)
    }
  }

  override fun onResponse(call: Call<Success>, response: Response<Success>) {
    if (response.isSuccessful) {
      activity?.onSuccessResult(response.body()!!)
    } else {
      // Any non-2xx status, such as 400, becomes USAGE_ERROR with the message "HTTP 400".
      activity?.onErrorResult(Error(Error.Code.USAGE_ERROR, "HTTP ${response.code()}"))
    }
  }

  override fun onFailure(call: Call<Success>, t: Throwable) {
    activity?.onErrorResult(Error(Error.Code.NO_NETWORK, t.message.orEmpty()))
  }

  fun onSaveInstanceState(outState: Bundle) {
  }

  fun onActivityDestroyed(activity: SecureRemoteCommerceActivity) {
    // Only the matching instance is cleared, since after recreation the new activity may already
    // have registered itself before the old one is destroyed.
    if (this.activity == activity) {
      this.activity = null
    }
  }
}
