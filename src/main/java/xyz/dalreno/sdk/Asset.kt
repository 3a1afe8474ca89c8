/*
 * Identifies one token by blockchain, collection and token id; the snake_case property names are
 * the serialized keys.
 */
package xyz.dalreno.sdk

import kotlinx.serialization.Serializable

@Serializable
data class Asset(
    val blockchain_type: BlockchainType,
    val collection_id: String,
    val token_id: String,
) {
    override fun toString(): String =
        "Asset(blockchainType = $blockchain_type, collection_id = $collection_id, token_id = $token_id)"
}
