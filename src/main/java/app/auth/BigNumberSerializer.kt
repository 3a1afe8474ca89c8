/*
 * Converts BigNumber values to and from a two-field structure, hex then type, both strings, by
 * implementing the library's GeneratedSerializer contract by hand. The file-level suppression is
 * what lets it use the library's internal StringSerializer and missing-field helper. Decoding
 * gathers the fields into locals, records each one in a bit mask and builds the object only once
 * both are present. Encoding writes the two fields in index order.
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
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer
import kotlinx.serialization.internal.throwMissingFieldException
import xyz.dalreno.sdk.BigNumber

internal object BigNumberSerializer : GeneratedSerializer<BigNumber> {
    @OptIn(ExperimentalSerializationApi::class)
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("xyz.dalreno.sdk.BigNumber", this, 2).apply {
        addElement("hex", isOptional = false)
        addElement("type", isOptional = false)
    }

    /**
     * Index-aligned with the descriptor elements: hex and type are both strings.
     */
    override fun childSerializers(): Array<KSerializer<*>> =
        arrayOf(
            StringSerializer,
            StringSerializer
        )

    override fun deserialize(decoder: Decoder): BigNumber {
        val dec = decoder.beginStructure(descriptor)
        var seen1 = 0
        var hex: String? = null
        var type: String? = null

        // Formats that promise fields in declared order take this branch and read index 0 and then
        // index 1 without asking for indices.
        if (dec.decodeSequentially()) {
            hex = dec.decodeStringElement(descriptor, 0)
            seen1 = seen1 or 1
            type = dec.decodeStringElement(descriptor, 1)
            seen1 = seen1 or 2
        } else {
            // Otherwise fields may arrive in any order, a repeated field overwrites the earlier
            // value, and an index outside 0..1 throws.
            loop@ while (true) {
                when (val index = dec.decodeElementIndex(descriptor)) {
                    CompositeDecoder.DECODE_DONE -> break@loop
                    0 -> {
                        hex = dec.decodeStringElement(descriptor, 0)
                        seen1 = seen1 or 1
                    }
                    1 -> {
                        type = dec.decodeStringElement(descriptor, 1)
                        seen1 = seen1 or 2
                    }
                    else -> throw UnknownFieldException(index)
                }
            }
        }

        dec.endStructure(descriptor)
        // Both fields are required; seen1 tells which of the two were set.
        if ((seen1 and 3) != 3) throwMissingFieldException(seen1, 3, descriptor)
        // These !! casts cannot fail, because the mask check above has already thrown if either
        // field was unset.
        return BigNumber(
            hex!!,
            type!!
        )
    }

    override fun serialize(encoder: Encoder, value: BigNumber) {
        val output = encoder.beginStructure(descriptor)
        output.encodeStringElement(descriptor, 0, value.hex)
        output.encodeStringElement(descriptor, 1, value.type)
        output.endStructure(descriptor)
    }
}
