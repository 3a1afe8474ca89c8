/*
 * Serializable holder of a created passkey credential's fields; only clientExtensionResults
 * accepts null.
 */
package app.auth

import kotlinx.serialization.Serializable

@Serializable
data class CreatePasskeyCredentials(
  val rawId: String,
  val authenticatorAttachment: String,
  val type: String,
  val id: String,
  val response: CreatePasskeyResponse,
  val clientExtensionResults: ClientExtensionResults?,
)
