/*
 * Retrofit service that posts a string map to masterpass/nonce and parses the reply into Success,
 * plus Parcelable forms of Success and Error so results can cross an Intent and be turned back.
 */
package sqip.internal.nonce

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST
import sqip.Card
import sqip.SecureRemoteCommerceNonceResult.Error
import sqip.SecureRemoteCommerceNonceResult.Success

internal interface CreateMasterpassNonceService {
  @POST("masterpass/nonce")
  fun createNonce(@Body request: Map<String, String>): Call<Success>
}

@Parcelize
internal class SuccessResultParcelable(
  val nonce: String,
  val brand: String,
  val lastFourDigits: String
) : Parcelable {
  constructor(result: Success) : this(result.nonce, result.card.brand, result.card.lastFourDigits)

  /**
   * Builds a new Success on each read.
   */
  val result get() = Success(nonce, Card(brand, lastFourDigits))
}

@Parcelize
internal class FailureResultParcelable(val code: Error.Code, val message: String) : Parcelable

internal fun Error.toFailureResultParcelable() = FailureResultParcelable(code, message)

internal fun toSRCNonceResultError(parcelable: FailureResultParcelable) =
  Error(parcelable.code, parcelable.message)
