/*
 * Serializable record of one token's address, chain, balance text and decimal count, with a
 * labelled toString.
 */
package xyz.dalreno.sdk

import kotlinx.serialization.Serializable

@Serializable
data class ERC20Token(
    val blockchain_type: BlockchainType,
    val token_address: String,
    val balance: String,
    val decimals: Int,
) {
    override fun toString(): String {
        // The balance is printed as stored, without scaling by decimals.
        return "ERC20Token(token address = ${this.token_address}, blockchain = ${this.blockchain_type}, " +
                "balance = ${this.balance}, token decimals = ${this.decimals})"
    }
}
