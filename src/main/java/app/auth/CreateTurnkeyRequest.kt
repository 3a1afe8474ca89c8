/*
 * Serializable request pairing a sub-organization name and challenge with an embedded Attestation.
 */
package app.auth

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only subOrgName is renamed in JSON, to sub_org_name.
 */
@Serializable
@SerialName("xyz.dalreno.sdk.CreateTurnkeyRequest")
data class CreateTurnkeyRequest(
  @SerialName("sub_org_name") val subOrgName: String,
  val challenge: String,
  val attestation: Attestation,
)
