/*
 * Serializable request carrying a player id, a signed AATransaction, a blockchain type and a
 * transaction id, with a fixed serial name and snake_case keys.
 */
package app.auth

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import xyz.dalreno.sdk.AATransaction
import xyz.dalreno.sdk.BlockchainType

@Serializable
@SerialName("xyz.dalreno.sdk.SubmitTransactionRequest")
data class SubmitTransactionRequest(
    val from_in_game_player_id: String,
    val signed_tx: AATransaction,
    val blockchain_type: BlockchainType,
    val tx_id: String,
)
