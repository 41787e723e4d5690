/*
 * Hosts the Secure Remote Commerce web flow in a WebView and returns its nonce result to the
 * calling activity. start launches it with the parameters parcelled into the intent, unless
 * SqipActivityDebouncer.install refuses. onCreate builds or reuses a Dagger component and hands
 * the intent, saved state and web view to the controller. The controller reports back through
 * onSuccessResult or onErrorResult, which pack the outcome into a result intent and finish. The
 * caller passes that intent to onActivityResult, which rebuilds the result and calls the callback.
 */
package sqip.internal

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import sqip.Callback
import sqip.SecureRemoteCommerceNonceResult
import sqip.SecureRemoteCommerceParameters
import sqip.internal.nonce.FailureResultParcelable
import sqip.internal.nonce.SuccessResultParcelable
import sqip.internal.nonce.toFailureResultParcelable
import sqip.internal.nonce.toSRCNonceResultError
import sqip.secureremotecommerce.R

internal class SecureRemoteCommerceActivity : AppCompatActivity() {
  private lateinit var masterPassActivityComponent: MasterpassComponent
  private lateinit var secureRemoteCommerceActivityController: SecureRemoteCommerceActivityController
  private lateinit var containerLayout: FrameLayout
  private lateinit var webView: WebView

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.sqip_masterpass)
    containerLayout = findViewById(R.id.container)
    webView = findViewById(R.id.webview)

    // The retained component is reused only when there is saved state and a retained instance.
    // After process death the retained object is gone, so a new graph is built.
    masterPassActivityComponent =
            if (savedInstanceState != null && lastCustomNonConfigurationInstance != null) {
      lastCustomNonConfigurationInstance as MasterpassComponent
    } else {
      DaggerMasterpassComponent.builder().build()
    }

    secureRemoteCommerceActivityController = masterPassActivityComponent.masterpassActivityController()
    // The controller starts after both views are bound and the component is resolved, because it
    // receives the web view directly.
    secureRemoteCommerceActivityController.onActivityCreated(intent, this, savedInstanceState, webView)
  }

  override fun onDestroy() {
    super.onDestroy()
    secureRemoteCommerceActivityController.onActivityDestroyed(this)
  }

  override fun onSaveInstanceState(outState: Bundle) {
    super.onSaveInstanceState(outState)
    secureRemoteCommerceActivityController.onSaveInstanceState(outState)
    // The WebView state goes into the same bundle, so onRestoreInstanceState can restore the page
    // and its history.
    webView.saveState(outState)
  }

  /**
   * Keeps the same component, and with it the controller and its singletons, across configuration
   * changes.
   */
  override fun onRetainCustomNonConfigurationInstance(): Any {
    return masterPassActivityComponent
  }

  override fun onRestoreInstanceState(savedInstanceState: Bundle) {
    super.onRestoreInstanceState(savedInstanceState)
    webView.restoreState(savedInstanceState)
  }

  fun onSuccessResult(result: SecureRemoteCommerceNonceResult.Success) {
    setResult(Activity.RESULT_OK, Intent().apply {
      putExtra(ACTIVITY_RESULT_SUCCESS, true)
      putExtra(SECURE_REMOTE_COMMERCE_SUCCESS_RESULT, SuccessResultParcelable(result))
    })
    finish()
  }

  fun onErrorResult(result: SecureRemoteCommerceNonceResult.Error) {
    // RESULT_OK is returned for errors too. Success or failure is carried only by the boolean
    // extra that onActivityResult reads.
    setResult(Activity.RESULT_OK, Intent().apply {
      putExtra(ACTIVITY_RESULT_SUCCESS, false)
      putExtra(SECURE_REMOTE_COMMERCE_FAILURE_RESULT, result.toFailureResultParcelable())
    })
    finish()
  }

  companion object {
    private const val ACTIVITY_RESULT_SUCCESS = "com.squareup.ACTIVITY_RESULT_SUCCESS"
    private const val SECURE_REMOTE_COMMERCE_SUCCESS_RESULT = "BUYER_VERIFICATION_SUCCESS_RESULT"
    private const val SECURE_REMOTE_COMMERCE_FAILURE_RESULT = "BUYER_VERIFICATION_FAILURE_RESULT"
    const val SECURE_REMOTE_COMMERCE_PARAMS_KEY = "SECURE_REMOTE_COMMERCE_PARAMS_KEY"

    fun start(
            activity: Activity,
            secureRemoteCommerceParameters: SecureRemoteCommerceParameters,
            requestCode: Int
    ) {
      val tag: String = SecureRemoteCommerceActivity::class.simpleName!!
      if (!SqipActivityDebouncer.install(activity, tag)) {
        return
      }

      val intent =
        Intent(activity, SecureRemoteCommerceActivity::class.java).apply {
          // Restricts resolution to this app's own package.
          setPackage(activity.packageName)
          putExtra(SECURE_REMOTE_COMMERCE_PARAMS_KEY,
                  SrcParametersParcelable(secureRemoteCommerceParameters))
      }
      activity.startActivityForResult(intent, requestCode)
    }

    fun onActivityResult(
      data: Intent?,
      callback: Callback<SecureRemoteCommerceNonceResult>
    ) {
      // A null intent or one without the flag is ignored, and the callback is not called. A
      // back-out that never set a result is one example.
      if (data == null || !data.hasExtra(ACTIVITY_RESULT_SUCCESS)) {
        return
      }
      val isSuccess: Boolean = data.getBooleanExtra(ACTIVITY_RESULT_SUCCESS, false)
      val result: SecureRemoteCommerceNonceResult = if (isSuccess) {
        // The extra is expected because onSuccessResult always writes it with the true flag. If it
        // is missing, the !! throws.
        val successResultParcelable =
          data.getParcelableExtra<SuccessResultParcelable>(SECURE_REMOTE_COMMERCE_SUCCESS_RESULT)!!
        SecureRemoteCommerceNonceResult.Success(
          successResultParcelable.result.nonce,
          successResultParcelable.result.card
        )
      } else {
        val failureResultParcelable =
          data.getParcelableExtra<FailureResultParcelable>(SECURE_REMOTE_COMMERCE_FAILURE_RESULT)!!
        // Converts the parcelled failure back into an error result for the callback.
        toSRCNonceResultError(failureResultParcelable)
      }

      callback.onResult(result)
    }
  }
}
