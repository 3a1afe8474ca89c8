/*
 * Serializable signing request bundling a Stamp, sub-organization, key, message and previous time.
 */
package app.auth

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Three properties use snake_case JSON keys.
 */
@Serializable
@SerialName("xyz.dalreno.sdk.SignatureRequest")
data class SignatureRequest(
  val stamp: Stamp,
  @SerialName("suborganization_id") val suborganizationId: String,
  @SerialName("key_id") val keyId: String,
  val message: String,
  @SerialName("prev_time") val prevTime: String,
)
