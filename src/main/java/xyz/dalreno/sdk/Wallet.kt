/*
 * Serializable wallet record with snake_case property names, which kotlinx serialization uses as
 * its default keys; the blockchain type is the only field that is not a String.
 */
package xyz.dalreno.sdk

import kotlinx.serialization.Serializable

@Serializable
public data class Wallet(
    val blockchain_type: BlockchainType,
    val account_address: String,
    val gas_sponsored: String,
    val sponsorship_limit: String,
    val in_game_player_id: String
) {
    /**
     * The text form uses the prefix "DalrenoWallet" and readable labels instead of the property
     * names.
     */
    override fun toString(): String = StringBuilder().apply {
        append("DalrenoWallet(")
        append("inGamePlayerId = $in_game_player_id, ")
        append(" blockchainType = $blockchain_type, ")
        append("account address = $account_address, ")
        append("gas sponsored = $gas_sponsored, ")
        append("sponsorship limit = $sponsorship_limit")
        append(")")
    }.toString()
}
