/*
 * Serializable wrapper holding a single signature string, which is required when decoding.
 */
package app.auth

import kotlinx.serialization.Serializable

@Serializable
data class SignatureResponse(
    val signature: String,
)
