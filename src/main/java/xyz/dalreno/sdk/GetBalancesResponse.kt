/*
 * Serializable wallet balances as counted ERC20 and native token lists, printed as two headed
 * blocks with one token per line.
 */
package xyz.dalreno.sdk

import kotlinx.serialization.Serializable

@Serializable
data class GetBalancesResponse(
    val num_erc20_tokens: Int,
    val erc20_tokens: List<ERC20Token>,

    val num_native_tokens: Int,
    val native_tokens: List<NativeToken>,
) {
    override fun toString(): String {
        // The counts come from the fields, not from the list sizes, and an empty list leaves a
        // blank line under its header.
        return "Wallet has $num_erc20_tokens different ERC20-tokens: " +
                "\n${erc20_tokens.joinToString("\n", transform = { it.toString() })}\n" +
                " Wallet has $num_native_tokens different native tokens: " +
                "\n${native_tokens.joinToString("\n", transform = { it.toString() })}"
    }
}
