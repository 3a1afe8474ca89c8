/*
 * Serializable passkey-creation payload: input must contain the first three properties, while the
 * last three default to null and may be omitted.
 */
package app.auth

import kotlinx.serialization.Serializable

@Serializable
public data class CreatePasskeyResponse(
    public val clientDataJSON: String,
    public val attestationObject: String,
    public val transports: List<String>,
    public val authenticatorData: String? = null,
    public val publicKeyAlgorithm: Int? = null,
    public val publicKey: String? = null,
) {
    public companion object
}
