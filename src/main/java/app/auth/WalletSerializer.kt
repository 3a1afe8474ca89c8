/*
 * Reads and writes Wallet as a five-element structure keyed blockchain_type, account_address,
 * gas_sponsored, sponsorship_limit and in_game_player_id. The blockchain type goes through its own
 * serializer, and the other four are plain strings. Deserialize fills nullable locals by either
 * sequential or index-driven decoding. It then reports every absent element in one
 * MissingFieldException before building the Wallet. Serialize writes all five unconditionally.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.auth

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.MissingFieldException
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.serializer

import xyz.dalreno.sdk.BlockchainType
import xyz.dalreno.sdk.Wallet

/**
 * Serializer for [Wallet]; all five elements are required.
 */
@OptIn(InternalSerializationApi::class, ExperimentalSerializationApi::class)
object WalletSerializer : GeneratedSerializer<Wallet> {
    /**
     * Indices 0 to 4 follow this order, and the decoded list in deserialize must name its locals
     * in the same order so that missing indices map to the right names.
     */
    override val descriptor: SerialDescriptor =
        buildClassSerialDescriptor("xyz.dalreno.sdk.Wallet") {
            element("blockchain_type", serializer<BlockchainType>().descriptor, isOptional = false)
            element("account_address", String.serializer().descriptor, isOptional = false)
            element("gas_sponsored", String.serializer().descriptor, isOptional = false)
            element("sponsorship_limit", String.serializer().descriptor, isOptional = false)
            element("in_game_player_id", String.serializer().descriptor, isOptional = false)
        }

    /**
     * Same order as the descriptor elements.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        serializer<BlockchainType>(),
        String.serializer(),
        String.serializer(),
        String.serializer(),
        String.serializer(),
    )

    override fun deserialize(decoder: Decoder): Wallet {
        val composite = decoder.beginStructure(descriptor)
        var blockchainType: BlockchainType? = null
        var accountAddress: String? = null
        var gasSponsored: String? = null
        var sponsorshipLimit: String? = null
        var inGamePlayerId: String? = null
        // Here every element is read in declared order, so each local gets a value and the missing
        // check finds nothing.
        if (composite.decodeSequentially()) {
            blockchainType = composite.decodeSerializableElement(
                descriptor, 0, serializer<BlockchainType>(), blockchainType,
            )
            accountAddress = composite.decodeStringElement(descriptor, 1)
            gasSponsored = composite.decodeStringElement(descriptor, 2)
            sponsorshipLimit = composite.decodeStringElement(descriptor, 3)
            inGamePlayerId = composite.decodeStringElement(descriptor, 4)
        } else {
            // Fills only the elements present in the input; an unexpected index throws
            // UnknownFieldException, and a repeated key keeps the last value.
            loop@ while (true) {
                when (val index = composite.decodeElementIndex(descriptor)) {
                    CompositeDecoder.DECODE_DONE -> break@loop
                    0 -> blockchainType = composite.decodeSerializableElement(
                        descriptor, 0, serializer<BlockchainType>(), blockchainType,
                    )
                    1 -> accountAddress = composite.decodeStringElement(descriptor, 1)
                    2 -> gasSponsored = composite.decodeStringElement(descriptor, 2)
                    3 -> sponsorshipLimit = composite.decodeStringElement(descriptor, 3)
                    4 -> inGamePlayerId = composite.decodeStringElement(descriptor, 4)
                    else -> throw UnknownFieldException(index)
                }
            }
        }
        composite.endStructure(descriptor)
        // Every element is required; report the ones that were not decoded
        val decoded = listOf(blockchainType, accountAddress, gasSponsored, sponsorshipLimit, inGamePlayerId)
        // Maps each null position to its element name. Input with only blockchain_type and
        // account_address gives missing = [gas_sponsored, sponsorship_limit, in_game_player_id],
        // all reported in one exception.
        val missing = decoded.indices.filter { decoded[it] == null }.map(descriptor::getElementName)
        if (missing.isNotEmpty()) {
            throw MissingFieldException(missing, descriptor.serialName)
        }
        // These non-null assertions cannot throw, since any null local was already rejected above.
        return Wallet(
            blockchain_type = blockchainType!!,
            account_address = accountAddress!!,
            gas_sponsored = gasSponsored!!,
            sponsorship_limit = sponsorshipLimit!!,
            in_game_player_id = inGamePlayerId!!,
        )
    }

    /**
     * No element is optional, so none is skipped; blockchain_type uses the same serializer as on
     * decode.
     */
    override fun serialize(encoder: Encoder, value: Wallet) {
        val composite = encoder.beginStructure(descriptor)
        composite.encodeSerializableElement(descriptor, 0, serializer<BlockchainType>(), value.blockchain_type)
        composite.encodeStringElement(descriptor, 1, value.account_address)
        composite.encodeStringElement(descriptor, 2, value.gas_sponsored)
        composite.encodeStringElement(descriptor, 3, value.sponsorship_limit)
        composite.encodeStringElement(descriptor, 4, value.in_game_player_id)
        composite.endStructure(descriptor)
    }
}
