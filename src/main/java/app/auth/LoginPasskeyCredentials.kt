/*
 * Serializable passkey login credential: its identifiers, type, attachment, response and optional
 * extension results.
 */
package app.auth

import kotlinx.serialization.Serializable

@Serializable
data class LoginPasskeyCredentials(
    val rawId: String,
    val authenticatorAttachment: String,
    val type: String,
    val id: String,
    val response: LoginPasskeyResponse,
    val clientExtensionResults: CredProps?,
)
