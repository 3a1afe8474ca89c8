/*
 * Reads and writes PubKeyCredParams, a string type at index 0 and an int alg at index 1, through a
 * hand-written serializer. Deserialize reads both in order when the decoder allows it. Otherwise
 * it loops over the reported indices and sets mask bits 1 and 2, and it throws unless both are
 * set. Serialize writes the two in the same index order.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.auth

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.descriptors.element
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.throwMissingFieldException

@OptIn(ExperimentalSerializationApi::class, InternalSerializationApi::class)
object PubKeyCredParamsSerializer : GeneratedSerializer<PubKeyCredParams> {
    override val descriptor: SerialDescriptor =
        buildClassSerialDescriptor("xyz.dalreno.sdk.PubKeyCredParams") {
            // Declaration order gives type index 0 and alg index 1; childSerializers, deserialize
            // and serialize rely on these.
            element<String>("type")
            element<Int>("alg")
        }

    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(String.serializer(), Int.serializer())

    override fun deserialize(decoder: Decoder): PubKeyCredParams {
        val decoder = decoder.beginStructure(descriptor)
        // Bit mask of the elements read; the missing ones are reported below.
        var seen = 0
        // This stays null until index 0 is read; the non-null assertion at the return follows the
        // mask check.
        var type: String? = null
        // Zero is only a placeholder. If alg is absent, bit 2 stays clear and the mask check
        // reports it.
        var alg = 0

        if (decoder.decodeSequentially()) {
            type = decoder.decodeStringElement(descriptor, 0)
            alg = decoder.decodeIntElement(descriptor, 1)
            // 3 sets both bits, since the sequential path reads every element.
            seen = 3
        } else {
            var finished = true
            while (finished) {
                val index = decoder.decodeElementIndex(descriptor)
                when (index) {
                    // The loop runs while finished is true; DECODE_DONE clears it.
                    CompositeDecoder.DECODE_DONE -> finished = false
                    0 -> {
                        type = decoder.decodeStringElement(descriptor, 0)
                        seen = seen or 1
                    }
                    1 -> {
                        alg = decoder.decodeIntElement(descriptor, 1)
                        seen = seen or 2
                    }
                    else -> throw UnknownFieldException(index)
                }
            }
        }

        decoder.endStructure(descriptor)
        // Example: input with only type gives seen = 1, and 1 and 3 = 1, not 3, so the check
        // throws for alg.
        if ((seen and 3) != 3) throwMissingFieldException(seen, 3, descriptor)
        return PubKeyCredParams(type!!, alg)
    }

    override fun serialize(
        encoder: Encoder,
        value: PubKeyCredParams,
    ) {
        val output = encoder.beginStructure(descriptor)
        output.encodeStringElement(descriptor, 0, value.type)
        output.encodeIntElement(descriptor, 1, value.alg)
        output.endStructure(descriptor)
    }
}
