package app.auth

import kotlinx.serialization.Serializable

/**
 * Only userName may be absent or changed later; the other three are required.
 */
@Serializable
data class UserKeyDetails(
    val suborganizationId: String,
    val keyId: String,
    val keyAddress: String,
    var userName: String? = null,
)
