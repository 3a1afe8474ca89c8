/*
 * Turns a NativeToken into a string using its own toString.
 */
package app.auth

import xyz.dalreno.sdk.NativeToken

internal object NativeTokenMapper: (NativeToken) -> String {
    override fun invoke(token: NativeToken): String {
        return token.toString()
    }
}
