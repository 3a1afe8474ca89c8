/*
 * Serializable request body wrapping one Stamp under the key "stamp".
 */
package app.auth

import kotlinx.serialization.Serializable

@Serializable data class StampRequest(val stamp: Stamp)
