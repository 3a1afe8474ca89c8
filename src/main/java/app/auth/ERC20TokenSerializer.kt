/*
 * Converts ERC20Token values to and from a four-field structure. blockchain_type goes through the
 * BlockchainType serializer, token_address and balance are strings, and decimals is an int.
 * Decoding gathers the fields into locals, ORs one bit per field into seen1 and builds the token
 * only when all four bits are set. Encoding writes the fields in index order 0 to 3. The
 * file-level suppression gives access to the library's internal serializers and its missing-field
 * helper.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.auth

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.IntSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer
import kotlinx.serialization.internal.throwMissingFieldException
import xyz.dalreno.sdk.BlockchainType
import xyz.dalreno.sdk.ERC20Token

internal object ERC20TokenSerializer : GeneratedSerializer<ERC20Token> {
    @OptIn(ExperimentalSerializationApi::class)
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("xyz.dalreno.sdk.ERC20Token", this, 4).apply {
        // These snake_case names are the keys in the encoded form, and their positions are the
        // indices used by both deserialize and serialize.
        addElement("blockchain_type", isOptional = false)
        addElement("token_address", isOptional = false)
        addElement("balance", isOptional = false)
        addElement("decimals", isOptional = false)
    }

    /**
     * Same order and types as the descriptor elements, with one serializer per index.
     */
    override fun childSerializers(): Array<KSerializer<*>> =
        arrayOf(
            BlockchainType.serializer(),
            StringSerializer,
            StringSerializer,
            IntSerializer
        )

    override fun deserialize(decoder: Decoder): ERC20Token {
        val dec = decoder.beginStructure(descriptor)
        var seen1 = 0
        var blockchainType: BlockchainType? = null
        var tokenAddress: String? = null
        var balance: String? = null
        // decimals starts at 0 rather than null because it is a primitive Int, so only the mask,
        // not the value, shows whether it was read.
        var decimals: Int = 0

        if (dec.decodeSequentially()) {
            // blockchainType is passed as the previous value and is still null at this point.
            blockchainType = dec.decodeSerializableElement(descriptor, 0, BlockchainType.serializer(), blockchainType)
            seen1 = seen1 or 1
            tokenAddress = dec.decodeStringElement(descriptor, 1)
            seen1 = seen1 or 2
            balance = dec.decodeStringElement(descriptor, 2)
            seen1 = seen1 or 4
            decimals = dec.decodeIntElement(descriptor, 3)
            seen1 = seen1 or 8
        } else {
            // In keyed formats, each field reports its index, so any order is accepted, a
            // duplicate overwrites the earlier value, and an unknown index throws
            // UnknownFieldException.
            loop@ while (true) {
                when (val index = dec.decodeElementIndex(descriptor)) {
                    CompositeDecoder.DECODE_DONE -> break@loop
                    0 -> {
                        blockchainType = dec.decodeSerializableElement(descriptor, 0, BlockchainType.serializer(), blockchainType)
                        seen1 = seen1 or 1
                    }
                    1 -> {
                        tokenAddress = dec.decodeStringElement(descriptor, 1)
                        seen1 = seen1 or 2
                    }
                    2 -> {
                        balance = dec.decodeStringElement(descriptor, 2)
                        seen1 = seen1 or 4
                    }
                    3 -> {
                        decimals = dec.decodeIntElement(descriptor, 3)
                        seen1 = seen1 or 8
                    }
                    else -> throw UnknownFieldException(index)
                }
            }
        }

        dec.endStructure(descriptor)
        // All four elements are required.
        if ((seen1 and 15) != 15) throwMissingFieldException(seen1, 15, descriptor)
        // Example: input without decimals leaves seen1 at 1|2|4 = 7, and 7 and 15 = 7, so the
        // check above throws before these !! casts are reached.
        return ERC20Token(
            blockchainType!!,
            tokenAddress!!,
            balance!!,
            decimals
        )
    }

    override fun serialize(encoder: Encoder, value: ERC20Token) {
        val output = encoder.beginStructure(descriptor)
        // The element indices here must match the descriptor positions, or a decoder would read
        // the fields into the wrong slots.
        output.encodeSerializableElement(descriptor, 0, BlockchainType.serializer(), value.blockchain_type)
        output.encodeStringElement(descriptor, 1, value.token_address)
        output.encodeStringElement(descriptor, 2, value.balance)
        output.encodeIntElement(descriptor, 3, value.decimals)
        output.endStructure(descriptor)
    }
}
