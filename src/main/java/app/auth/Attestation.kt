/*
 * Holds a credential's attestation fields for serialization; CreateTurnkeyRequest embeds it.
 */
package app.auth

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The type-level SerialName leaves JSON keys as the property names.
 */
@Serializable
@SerialName("xyz.dalreno.sdk.Attestation")
data class Attestation(
  val attestationObject: String,
  val clientDataJson: String,
  val credentialId: String,
  val transports: List<String>,
)
