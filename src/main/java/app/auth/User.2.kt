package app.auth

import kotlinx.serialization.Serializable

/** Represents a user. */
@Serializable
data class User(
    val id: String,
    val name: String,
    val displayName: String,
)
