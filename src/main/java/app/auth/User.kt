package app.auth

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The JSON keys are id and name, not userId and userName.
 */
@Serializable
@SerialName("xyz.dalreno.sdk.User")
class User(
  @SerialName("id") val userId: String,
  @SerialName("name") val userName: String,
  val displayName: String,
)
