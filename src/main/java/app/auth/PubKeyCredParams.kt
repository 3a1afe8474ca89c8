/*
 * Serializable pair of credential type string and integer algorithm identifier.
 */
package app.auth

import kotlinx.serialization.Serializable

@Serializable
data class PubKeyCredParams(
  val type: String,
  val alg: Int,
)
