/*
 * Serializable passkey login assertion fields; userHandle may be absent and then is null.
 */
package app.auth

import kotlinx.serialization.Serializable

@Serializable
data class LoginPasskeyResponse(
    val clientDataJSON: String,
    val authenticatorData: String,
    val signature: String,
    val userHandle: String? = null,
)
