/*
 * Serializable WebAuthn authenticator selection: attachment, resident-key settings and optional
 * user verification.
 */
package app.auth

import kotlinx.serialization.Serializable

@Serializable
data class AuthenticatorSelection(
    val authenticatorAttachment: String,
    val requireResidentKey: Boolean? = true,
    val residentKey: String,
    val userVerification: String? = null
)
