/*
 * Converts CredProps to and from a structure with a single optional, nullable element named rk,
 * backed by the nullable Boolean serializer. Deserialization reads at most that one element and
 * falls back to null when it is absent, while serialize skips it under the rule noted there.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.auth

import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.BooleanSerializer
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

/** [kotlinx.serialization.KSerializer] for [CredProps]. */
object CredPropsSerializer : GeneratedSerializer<CredProps> {
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("xyz.dalreno.sdk.CredProps", CredPropsSerializer, 1).apply {
            // Optional, so input without rk decodes without error.
            addElement("rk", isOptional = true)
        }

    override fun childSerializers(): Array<KSerializer<*>> =
        arrayOf(BooleanSerializer.nullable)

    override fun deserialize(decoder: Decoder): CredProps {
        var seen = 0
        val input = decoder.beginStructure(descriptor)
        var residentKey: Boolean? = null
        // Sequential formats deliver rk directly at index 0; other formats go through the key
        // loop, where any index other than 0 raises UnknownFieldException.
        if (input.decodeSequentially()) {
            residentKey = input.decodeNullableSerializableElement(descriptor, 0, BooleanSerializer, residentKey)
            seen = 1
        } else {
            while (true) {
                when (val idx = input.decodeElementIndex(descriptor)) {
                    CompositeDecoder.DECODE_DONE -> break
                    0 -> {
                        residentKey = input.decodeNullableSerializableElement(descriptor, idx, BooleanSerializer, residentKey)
                        seen = seen or 0x1
                    }
                    else -> throw UnknownFieldException(idx)
                }
            }
        }
        input.endStructure(descriptor)
        // An absent rk and an rk given as null both yield CredProps(null), since the local starts
        // as null.
        return CredProps(residentKey)
    }

    override fun serialize(encoder: Encoder, value: CredProps) {
        val output = encoder.beginStructure(descriptor)
        // A null rk is left out unless the format forces defaults, so encoding null can
        // produce an empty object.
        if (output.shouldEncodeElementDefault(descriptor, 0) || value.rk != null) {
            output.encodeNullableSerializableElement(descriptor, 0, BooleanSerializer, value.rk)
        }
        output.endStructure(descriptor)
    }
}
