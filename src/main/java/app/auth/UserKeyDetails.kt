package app.auth

import kotlinx.serialization.Serializable

/**
 * Only userName and walletId may be absent, and only userName changed later; the other three are
 * required.
 */
@Serializable
data class UserKeyDetails(
    val suborganizationId: String,
    val keyId: String,
    val keyAddress: String,
    var userName: String? = null,
    val walletId: String? = null,
)
