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
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer
import xyz.dalreno.sdk.BigNumber

/**
 * Serializer for BigNumber with two required strings, hex at index 0 and type at index 1.
 */
internal object BigNumberSerializer : GeneratedSerializer<BigNumber> {
    @OptIn(ExperimentalSerializationApi::class)
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("xyz.dalreno.sdk.BigNumber", this, 2).apply {
        addElement("hex", isOptional = false)
        addElement("type", isOptional = false)
    }

    override fun childSerializers(): Array<KSerializer<*>> =
        arrayOf(
            StringSerializer,
            StringSerializer
        )

    override fun deserialize(decoder: Decoder): BigNumber {
        val dec = decoder.beginStructure(descriptor)
        // Bit 1 marks hex as read and bit 2 marks type. Both read gives 3.
        var seen1 = 0
        var binding0: String? = null
        var binding1: String? = null

        // Sequential formats deliver hex and then type, so both are read in index order.
        if (dec.decodeSequentially()) {
            binding0 = dec.decodeStringElement(descriptor, 0)
            seen1 = seen1 or 1
            binding1 = dec.decodeStringElement(descriptor, 1)
            seen1 = seen1 or 2
        } else {
            // Keyed formats may reorder elements. Loop until DECODE_DONE and reject any index
            // other than 0 or 1.
            append@ while (true) {
                when (val it = dec.decodeElementIndex(descriptor)) {
                    CompositeDecoder.DECODE_DONE -> break@append
                    0 -> {
                        binding0 = dec.decodeStringElement(descriptor, 0)
                        seen1 = seen1 or 1
                    }
                    1 -> {
                        binding1 = dec.decodeStringElement(descriptor, 1)
                        seen1 = seen1 or 2
                    }
                    else -> throw UnknownFieldException(it)
                }
            }
        }

        dec.endStructure(descriptor)
        // Unread fields stay null. seen1 tells the constructor which of the two were set.
        return BigNumber(
            seen1,
            binding0,
            binding1,
            null
        )
    }

    override fun serialize(encoder: Encoder, value: BigNumber) {
        var it: CompositeEncoder = encoder.beginStructure(descriptor)
        BigNumber.`write$Self`(value, it, descriptor)
        it.endStructure(descriptor)
    }
}
