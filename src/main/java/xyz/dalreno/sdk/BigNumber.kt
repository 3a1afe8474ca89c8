/*
 * Serializable number kept as a hex string plus a type tag.
 */
package xyz.dalreno.sdk

import kotlinx.serialization.Serializable

@Serializable
data class BigNumber (
    val hex: String,
    val type: String
) {
    override fun toString(): String = "BigNumber(hex: $hex, type: $type)"
}
