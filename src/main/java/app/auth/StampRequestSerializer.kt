/*
 * Reads and writes StampRequest as a structure with one required stamp element, passing the nested
 * Stamp to its generated serializer. Deserialize accepts both sequential and index-driven decoding
 * and throws MissingFieldException when stamp never arrives. Serialize always writes the stamp.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.auth

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.MissingFieldException
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer

/**
 * Serializer for [StampRequest] with a single required `stamp` element.
 */
@OptIn(InternalSerializationApi::class, ExperimentalSerializationApi::class)
object StampRequestSerializer : GeneratedSerializer<StampRequest> {
    override val descriptor: SerialDescriptor =
        buildClassSerialDescriptor("xyz.dalreno.sdk.StampRequest") {
            element("stamp", Stamp.serializer().descriptor, isOptional = false)
        }

    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(Stamp.serializer())

    override fun deserialize(decoder: Decoder): StampRequest {
        val composite = decoder.beginStructure(descriptor)
        var stamp: Stamp? = null
        if (composite.decodeSequentially()) {
            stamp = composite.decodeSerializableElement(descriptor, 0, Stamp.serializer(), stamp)
        } else {
            // Only index 0 is accepted here; any other index throws UnknownFieldException, and a
            // repeated stamp replaces the earlier one.
            loop@ while (true) {
                when (val index = composite.decodeElementIndex(descriptor)) {
                    CompositeDecoder.DECODE_DONE -> break@loop
                    0 -> stamp = composite.decodeSerializableElement(descriptor, 0, Stamp.serializer(), stamp)
                    else -> throw UnknownFieldException(index)
                }
            }
        }
        composite.endStructure(descriptor)
        // stamp stays null only when the element was absent, as with an empty object, which is
        // reported under the element name stamp.
        if (stamp == null) {
            throw MissingFieldException(listOf(descriptor.getElementName(0)), descriptor.serialName)
        }
        return StampRequest(stamp)
    }

    /**
     * No default check is made because the single element is required.
     */
    override fun serialize(encoder: Encoder, value: StampRequest) {
        val composite = encoder.beginStructure(descriptor)
        composite.encodeSerializableElement(descriptor, 0, Stamp.serializer(), value.stamp)
        composite.endStructure(descriptor)
    }

}
