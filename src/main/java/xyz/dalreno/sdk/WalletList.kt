/*
 * Serializable wrapper for a list of Wallet records.
 */
package xyz.dalreno.sdk

import kotlinx.serialization.Serializable

@Serializable
public data class WalletList(
    val wallets: List<Wallet>
) {
    /**
     * An empty list gives an empty string.
     */
    override fun toString(): String = wallets.joinToString(separator = "\n") { wallet -> wallet.toString() }
}
