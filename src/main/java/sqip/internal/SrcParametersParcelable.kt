/*
 * Carries the checkout amount as a Parcelable so it can travel in the launching Intent's extras.
 */
package sqip.internal

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import sqip.SecureRemoteCommerceParameters

@Parcelize
internal class SrcParametersParcelable(val amount: Long) : Parcelable {
  constructor(parameters: SecureRemoteCommerceParameters) : this(parameters.amount)
}
