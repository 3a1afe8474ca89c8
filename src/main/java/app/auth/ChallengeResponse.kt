package app.auth

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The challenge to sign, and prev_time, which SignatureRequest sends back under the same key.
 */
@Serializable
data class ChallengeResponse(
    val challenge: String,
    @SerialName("prev_time") val prevTime: String,
)
