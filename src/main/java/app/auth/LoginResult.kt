/*
 * Serializable login outcome; data and error default to null when absent.
 */
package app.auth

import kotlinx.serialization.Serializable

@Serializable
data class LoginResult(
        val success: Boolean,
        val data: UserKeyDetails? = null,
        val error: String? = null
)
