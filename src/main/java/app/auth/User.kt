package app.auth

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Represents a user; the JSON keys are id, name and displayName. */
@Serializable
@SerialName("xyz.dalreno.sdk.User")
data class User(
  val id: String,
  val name: String,
  val displayName: String,
)
