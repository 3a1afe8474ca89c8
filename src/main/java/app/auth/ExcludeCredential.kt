/*
 * Serializable credential entry: raw id bytes, transport names and a type string.
 */
package app.auth

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("xyz.dalreno.sdk.ExcludeCredential")
data class ExcludeCredential(
    val id: ByteArray,
    val transports: List<String>,
    val type: String,
)
