/*
 * Serializable stamp holding authenticator data, client data JSON, credential id and signature.
 */
package app.auth

import kotlinx.serialization.Serializable

@Serializable
data class Stamp(
    val authenticatorData: String,
    val clientDataJson: String,
    val credentialId: String,
    val signature: String,
)
