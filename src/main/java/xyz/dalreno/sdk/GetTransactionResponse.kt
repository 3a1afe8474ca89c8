/*
 * Serializable record of a transaction lookup whose last three fields are optional and default to
 * null. Its toString prints the common fields, then chooses the extra fields from which optional
 * values are present.
 */
package xyz.dalreno.sdk

import kotlinx.serialization.Serializable

@Serializable
data class GetTransactionResponse (
    val blockchain_type: BlockchainType,
    val tx_id: String,
    val status: String,
    val retry_count: Int,
    val on_chain_id: String? = null,
    val user_op_receipt: String? = null,
    val error_message: String? = null
) {
    override fun toString():String {
        var s: String = "Transaction ${tx_id} on blockchain ${blockchain_type} finished with status = ${status}. "
        // A non-empty receipt wins, so error_message is never printed alongside it, even when set.
        if (!user_op_receipt.isNullOrEmpty()) {
            s += "on_chain_id = ${on_chain_id}, retry_count = ${retry_count}, user_op_receipt: ${user_op_receipt}"
        }
        else if (!error_message.isNullOrEmpty()) {
            s += "retry_count = ${retry_count}, error_message = ${error_message}"
            // This is reached only with no receipt and a non-empty error, so on_chain_id is
            // appended last and only when non-empty.
            if (!on_chain_id.isNullOrEmpty()) {
                s += ", on_chain_id = ${on_chain_id}"
            }
        }
        return s
    }
}
