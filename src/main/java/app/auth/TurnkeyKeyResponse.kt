package app.auth

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Data class gives value equality; JSON keys stay camelCase keyId, keyAddress, walletId.
 */
@Serializable
@SerialName("xyz.dalreno.sdk.TurnkeyKeyResponse")
data class TurnkeyKeyResponse(val keyId: String, val keyAddress: String, val walletId: String? = null)
