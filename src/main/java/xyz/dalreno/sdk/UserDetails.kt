/*
 * Serializable record tying an in-game player id to an address and its Wallet.
 */
package xyz.dalreno.sdk

import kotlinx.serialization.Serializable

@Serializable
public data class UserDetails (
    val inGamePlayerId: String,
    val dalrenoAddress: String,
    val dalrenoWallet: Wallet
) {
    /**
     * Nests the wallet's own toString output after the label "wallet".
     */
    override fun toString(): String {
        return "UserDetails(" +
                "inGamePlayerId = $inGamePlayerId, " +
                "dalrenoAddress = $dalrenoAddress, " +
                "wallet = $dalrenoWallet)"
    }
}
