@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.auth

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.IntSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer
import kotlinx.serialization.internal.throwMissingFieldException
import xyz.dalreno.sdk.BlockchainType
import xyz.dalreno.sdk.ERC20Token

/**
 * Serializer for ERC20Token using snake_case keys. Descriptor order, childSerializers order and
 * the seen1 bits must stay aligned.
 */
internal object ERC20TokenSerializer : GeneratedSerializer<ERC20Token> {
    @OptIn(ExperimentalSerializationApi::class)
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("xyz.dalreno.sdk.ERC20Token", this, 4).apply {
        addElement("blockchain_type", isOptional = false)
        addElement("token_address", isOptional = false)
        addElement("balance", isOptional = false)
        addElement("decimals", isOptional = false)
    }

    override fun childSerializers(): Array<KSerializer<*>> =
        arrayOf(
            BlockchainType.serializer(),
            StringSerializer,
            StringSerializer,
            IntSerializer
        )

    override fun deserialize(decoder: Decoder): ERC20Token {
        val dec = decoder.beginStructure(descriptor)
        // Bits 1, 2, 4 and 8 mark elements 0..3 as read, so a fully read token gives 15.
        var seen1 = 0
        var binding0: BlockchainType? = null
        var binding1: String? = null
        var binding2: String? = null
        // decimals is a primitive Int, so it starts at 0 rather than null. Only bit 8 of seen1
        // shows whether it was actually read.
        var binding3: Int = 0

        // In sequential mode all four elements are read in index order.
        if (dec.decodeSequentially()) {
            binding0 = dec.decodeSerializableElement(descriptor, 0, BlockchainType.serializer(), binding0)
            seen1 = seen1 or 1
            binding1 = dec.decodeStringElement(descriptor, 1)
            seen1 = seen1 or 2
            binding2 = dec.decodeStringElement(descriptor, 2)
            seen1 = seen1 or 4
            binding3 = dec.decodeIntElement(descriptor, 3)
            seen1 = seen1 or 8
        } else {
            // Keyed input may arrive in any order. Loop until DECODE_DONE; an index outside 0..3
            // throws UnknownFieldException.
            append@ while (true) {
                when (val it = dec.decodeElementIndex(descriptor)) {
                    CompositeDecoder.DECODE_DONE -> break@append
                    0 -> {
                        binding0 = dec.decodeSerializableElement(descriptor, 0, BlockchainType.serializer(), binding0)
                        seen1 = seen1 or 1
                    }
                    1 -> {
                        binding1 = dec.decodeStringElement(descriptor, 1)
                        seen1 = seen1 or 2
                    }
                    2 -> {
                        binding2 = dec.decodeStringElement(descriptor, 2)
                        seen1 = seen1 or 4
                    }
                    3 -> {
                        binding3 = dec.decodeIntElement(descriptor, 3)
                        seen1 = seen1 or 8
                    }
                    else -> throw UnknownFieldException(it)
                }
            }
        }

        // Close the structure after all elements are consumed and before constructing the token.
        dec.endStructure(descriptor)
        // All four elements are required.
        if ((seen1 and 15) != 15) throwMissingFieldException(seen1, 15, descriptor)
        return ERC20Token(
            binding0!!,
            binding1!!,
            binding2!!,
            binding3
        )
    }

    override fun serialize(encoder: Encoder, value: ERC20Token) {
        var it: CompositeEncoder = encoder.beginStructure(descriptor)
        it.encodeSerializableElement(descriptor, 0, BlockchainType.serializer(), value.blockchain_type)
        it.encodeStringElement(descriptor, 1, value.token_address)
        it.encodeStringElement(descriptor, 2, value.balance)
        it.encodeIntElement(descriptor, 3, value.decimals)
        it.endStructure(descriptor)
    }
}
