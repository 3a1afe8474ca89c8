/*
 * Wraps a submitted transaction's id, which is read and written under the key tx_id.
 */
package app.auth

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class SubmitTransactionResponse(
    @SerialName("tx_id")
    val txId: String
) {
    override fun toString(): String = "SubmitTransactionResponse(tx_id=$txId)"
}
