/*
 * Serializable request whose snake_case property names become the serialized keys unchanged; all
 * three are required.
 */
package app.auth

import kotlinx.serialization.Serializable

@Serializable
public data class SignChallengeRequest(
    public val suborganization_id: String,
    public val key_id: String,
    public val message: String,
) {
    public companion object
}
