package app.auth

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The backend's answer to a verified stamp: the sub-organization it belongs to. All four keys are
 * required.
 */
@Serializable
@SerialName("xyz.dalreno.sdk.TurnkeyIdResponse")
data class TurnkeyIdResponse(
    val organizationId: String,
    val organizationName: String,
    val userId: String,
    val username: String,
)
