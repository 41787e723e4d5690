/*
 * Robolectric tests that run the whole flow against a MockWebServer: a host activity starts
 * checkout, the WebView is fed a callback URL, and the result Intent is read back through
 * handleActivityResult.
 */
package sqip

import android.app.Activity
import android.os.Looper.getMainLooper
import android.webkit.WebView
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric.buildActivity
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import sqip.SecureRemoteCommerceNonceResult.Error
import sqip.internal.SecureRemoteCommerceActivity
import sqip.internal.webview.CALLBACK_URL
import sqip.secureremotecommerce.R

@RunWith(RobolectricTestRunner::class)
class SecureRemoteCommerceTest {
  private val server = MockWebServer()
  /**
   * The property is set when the test class is built, before any checkout runs.
   */
  private val baseUrl = server.url("/").toString().also { System.setProperty("sqip.baseUrl", it) }

  @Test
  fun checkoutHandsNonceToRecreatedScreen() {
    val screen = checkout("success")
    assertEquals("${baseUrl}masterpass/checkout?amount=100&checkoutId=SQUARE_MASTERCARD_ID_PLACEHOLDER" +
      "&callbackUrl=$CALLBACK_URL", shadowOf(webView(screen.get())).lastLoadedUrl)
    assertEquals("""{"verifier":"v1"}""", server.takeRequest().body.readUtf8())
    // Recreation must not reload the page, yet the pending nonce response still reaches the new
    // screen through the singleton controller.
    screen.recreate()
    assertNull(shadowOf(webView(screen.get())).lastLoadedUrl)
    // The request is already taken, and MockWebServer holds it until this response is queued.
    server.enqueue(MockResponse().setBody("""{"nonce":"n","card":{"brand":"VISA","lastFourDigits":"1"}}"""))
    assertEquals(SecureRemoteCommerceNonceResult.Success("n", Card("VISA", "1")), result(screen.get()))
  }

  @Test
  fun failedAndCancelledCheckouts() {
    server.enqueue(MockResponse().setResponseCode(400))
    assertEquals(Error.Code.USAGE_ERROR, (result(checkout("success").get()) as Error).code)
    // With the server down the call fails and the result is NO_NETWORK.
    server.shutdown()
    assertEquals(Error.Code.NO_NETWORK, (result(checkout("success").get()) as Error).code)
    // A cancel status finishes the screen with no result, so result stays null.
    assertNull(result(checkout("cancel").get()))
  }

  private fun webView(screen: Activity) = screen.findViewById<WebView>(R.id.webview)

  // Taps twice at once: the screen starts once.
  private fun checkout(status: String) = buildActivity(Activity::class.java).get().let { host ->
    repeat(2) { SecureRemoteCommerce.start(host, SecureRemoteCommerceParameters(100), 7) }
    val intent = shadowOf(host).nextStartedActivityForResult.intent
    assertNull(shadowOf(host).nextStartedActivityForResult)
    buildActivity(SecureRemoteCommerceActivity::class.java, intent).setup()
  }.also {
    val webView = webView(it.get())
    val url = "$CALLBACK_URL?mpstatus=$status&oauth_verifier=v1"
    shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, url)
  }

  private fun result(screen: Activity): Any? {
    // Waits up to 100 rounds of 20 ms, about 2 seconds, for the screen to finish, running queued
    // main-thread work each round.
    repeat(100) {
      if (!screen.isFinishing) {
        Thread.sleep(20)
        shadowOf(getMainLooper()).idle()
      }
    }
    var result: Any? = null
    SecureRemoteCommerce.handleActivityResult(shadowOf(screen).resultIntent) { result = it }
    return result
  }
}
