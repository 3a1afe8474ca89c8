package app.auth

import kotlinx.serialization.Serializable

/**
 * Property names become the JSON keys, so renaming any field changes the serialized format.
 */
@Serializable
data class Attestation(
    val attestationObject: String,
    val clientDataJson: String,
    val credentialId: String,
    val transports: List<String>
)
