/*
 * Intercepts the WebView's navigation to CALLBACK_URL, pulls the verifier from its query and hands
 * it to the controller; WebViewManager installs that client on the view.
 */
package sqip.internal.webview

import android.net.UrlQuerySanitizer
import android.webkit.CookieManager
import android.webkit.WebView
import android.webkit.WebViewClient
import dagger.Lazy
import javax.inject.Inject
import sqip.internal.SecureRemoteCommerceActivityController

internal const val CALLBACK_URL = "sqip://masterpass/callback"

internal class MasterpassWebViewClient @Inject constructor(
  private val masterpassUrlParser: MasterpassUrlParser,
  private val controller: Lazy<SecureRemoteCommerceActivityController>
) : WebViewClient() {

  override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
    val callback = url.startsWith(CALLBACK_URL)
    if (callback) {
      controller.get().onVerifier(masterpassUrlParser.parseVerifier(url))
    }
    // True stops the WebView from loading the sqip scheme URL; other URLs load as usual.
    return callback
  }
}

internal class MasterpassUrlParser(private val urlQuerySanitizer: UrlQuerySanitizer) {

  fun parseVerifier(url: String): String? {
    urlQuerySanitizer.parseUrl(url)
    // For ?mpstatus=success&oauth_verifier=v1 this returns v1; with mpstatus=cancel it returns
    // null.
    val success = urlQuerySanitizer.getValue("mpstatus") == "success"
    return if (success) urlQuerySanitizer.getValue("oauth_verifier") else null
  }
}

internal class WebViewManager(
  private val masterpassWebViewClient: MasterpassWebViewClient,
  private val cookieManager: CookieManager
) {

  fun setUp(webView: WebView) {
    webView.settings.javaScriptEnabled = true
    webView.webViewClient = masterpassWebViewClient
    cookieManager.setAcceptThirdPartyCookies(webView, true)
  }
}
