// Stand-in for appcompat's AppCompatActivity, with the members this library calls.
package androidx.appcompat.app

import android.app.Activity
import android.view.View

open class AppCompatActivity : Activity() {
  val lastCustomNonConfigurationInstance get() = lastNonConfigurationInstance

  override fun <T : View> findViewById(id: Int): T = super.findViewById(id)!!

  open fun onRetainCustomNonConfigurationInstance(): Any? = null

  override fun onRetainNonConfigurationInstance() = onRetainCustomNonConfigurationInstance()
}
