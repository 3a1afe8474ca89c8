/*
 * Serializable native-token record that keeps balance as a string and decimals as a separate
 * integer.
 */
package xyz.dalreno.sdk

import kotlinx.serialization.Serializable

@Serializable
data class NativeToken(
    val blockchain_type: BlockchainType,
    val balance: String,
    val decimals: Int
) {
    override fun toString(): String {
        return "NativeToken(blockchain = ${blockchain_type}, balance = ${balance}, token decimals = ${decimals})"
    }
}
