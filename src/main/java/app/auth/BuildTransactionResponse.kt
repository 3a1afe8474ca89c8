/*
 * Serializable holder for a transaction's id, AATransaction payload and hash.
 */
package app.auth

import kotlinx.serialization.Serializable

import xyz.dalreno.sdk.AATransaction

@Serializable
data class BuildTransactionResponse(
    val tx_id: String,
    val transaction: AATransaction,
    val tx_hash: String,
)
