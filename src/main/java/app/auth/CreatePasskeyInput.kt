/*
 * Serializable passkey-creation request; timeout, attestation and excludeCredentials default to
 * null, the other fields are required.
 */
package app.auth

import kotlinx.serialization.Serializable

@Serializable
internal data class CreatePasskeyInput(
    val challenge: String,
    val rp: RelyingParty,
    val pubKeyCredParams: List<PubKeyCredParams>,
    val timeout: Int? = null,
    val attestation: String? = null,
    val excludeCredentials: List<ExcludeCredential>? = null,
    val authenticatorSelection: AuthenticatorSelection,
    val user: User,
)
