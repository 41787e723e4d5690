/*
 * Dagger module that supplies the singletons the Masterpass web flow needs: a nonce service built
 * from Retrofit, a URL parser backed by a query sanitizer, and a web view manager wired to the web
 * view client and the process-wide cookie manager. It includes four other modules whose bindings,
 * such as Retrofit, it draws on.
 */
package sqip.internal

import android.net.UrlQuerySanitizer
import android.webkit.CookieManager
import dagger.Module
import dagger.Provides
import javax.inject.Qualifier
import javax.inject.Singleton
import retrofit2.Retrofit
import sqip.internal.event.EventModule
import sqip.internal.nonce.CreateMasterpassNonceService
import sqip.internal.webview.MasterpassUrlParser
import sqip.internal.webview.MasterpassWebViewClient
import sqip.internal.webview.WebViewManager

@Module(includes = [
  AndroidModule::class,
  EventModule::class,
  HttpModule::class,
  UrlModule::class])
internal class MasterpassModule {

  @Provides
  @Singleton
  fun masterpassNonceService(retrofit: Retrofit): CreateMasterpassNonceService {
    return retrofit.create(CreateMasterpassNonceService::class.java)
  }

  @Provides
  @Singleton
  fun masterpassUrlParser(urlQuerySanitizer: UrlQuerySanitizer): MasterpassUrlParser {
    return MasterpassUrlParser(urlQuerySanitizer)
  }

  @Provides
  @Singleton
  fun webViewManager(
    masterpassWebViewClient: MasterpassWebViewClient,
    cookieManager: CookieManager
  ): WebViewManager {
    return WebViewManager(masterpassWebViewClient, cookieManager)
  }

  @Provides
  @Singleton
  fun urlQuerySanitizer(): UrlQuerySanitizer {
    return UrlQuerySanitizer().apply {
      // Unregistered parameters are kept, so the parser can read any query key without each one
      // being registered first.
      setAllowUnregisteredParamaters(true)
    }
  }

  @Provides
  @Singleton
  fun cookieManager(): CookieManager {
    return CookieManager.getInstance()
  }

  @Provides
  @SquareMastercardId
  fun squareMastercardId(): String {
    return "SQUARE_MASTERCARD_ID_PLACEHOLDER"
  }

  /**
   * Qualifier that separates the injected Mastercard id from other String bindings.
   */
  @Retention(AnnotationRetention.RUNTIME)
  @Qualifier
  internal annotation class SquareMastercardId
}
