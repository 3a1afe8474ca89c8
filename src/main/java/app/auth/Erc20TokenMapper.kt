/*
 * Turns an ERC20Token into a string using its own toString.
 */
package app.auth

import xyz.dalreno.sdk.ERC20Token

internal object Erc20TokenMapper : (ERC20Token) -> String {
    override fun invoke(token: ERC20Token): String {
        return token.toString()
    }
}
