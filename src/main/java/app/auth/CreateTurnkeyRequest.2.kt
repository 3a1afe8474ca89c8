package app.auth

import kotlinx.serialization.Serializable

/**
 * Serialized keys match property names exactly, so sub_org_name stays snake_case while nested
 * attestation keys stay camelCase.
 */
@Serializable
data class CreateTurnkeyRequest(
    val sub_org_name: String,
    val challenge: String,
    val attestation: Attestation
)
