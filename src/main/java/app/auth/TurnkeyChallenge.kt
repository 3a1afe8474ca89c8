/*
 * Serializable wrapper holding a single challenge string.
 */
package app.auth

import kotlinx.serialization.Serializable

@Serializable
data class TurnkeyChallenge(
    val challenge: String
)
