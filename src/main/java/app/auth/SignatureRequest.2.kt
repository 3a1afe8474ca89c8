package app.auth

import kotlinx.serialization.Serializable

/**
 * Property names are snake_case because they become the JSON keys sent.
 */
@Serializable
data class SignatureRequest(
    val stamp: Stamp,
    val suborganization_id: String,
    val key_id: String,
    val message: String,
    val prev_time: String,
)
