/*
 * Serializable result of creating a passkey: a success flag, with optional data and error fields
 * that default to null.
 */
package app.auth

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("xyz.dalreno.sdk.CreatePasskeyResult")
data class CreatePasskeyResult(
    val success: Boolean,
    val data: UserKeyDetails? = null,
    val error: String? = null,
)
