/*
 * Serializable asset count and list, printed one asset per line.
 */
package xyz.dalreno.sdk

import kotlinx.serialization.Serializable

@Serializable
data class GetAssetsResponse(val num_assets: Int, val assets: List<Asset>) {
    override fun toString(): String {
        // The count is printed as received and is not checked against assets.size.
        return "Found $num_assets: \n${assets.joinToString("\n", transform = { it.toString() })}"
    }
}
