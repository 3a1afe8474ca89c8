/*
 * Function object that turns a Wallet into text with its toString.
 */
package app.auth

import xyz.dalreno.sdk.Wallet

object WalletDescriber : (Wallet) -> String {
    override fun invoke(wallet: Wallet): String = wallet.toString()
}
