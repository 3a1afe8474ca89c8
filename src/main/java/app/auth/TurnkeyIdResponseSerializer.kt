/*
 * Converts its target type to and from kotlinx.serialization formats as a structure of four
 * required string elements: organizationId, organizationName, userId and username, at indices 0 to
 * 3. Decoding reads them either in one sequential pass or through an index loop and records each
 * arrival in a four-bit mask. It then closes the structure and raises a missing-field error unless
 * all four bits are set. Encoding writes the four strings in index order, so the descriptor,
 * childSerializers and both methods must list the fields in the same order.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.auth

import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.throwMissingFieldException
import kotlinx.serialization.builtins.serializer

public object TurnkeyIdResponseSerializer : GeneratedSerializer<TurnkeyIdResponse> {
    /**
     * The count 4 must match the number of addElement calls, and false marks each element as
     * required.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("xyz.dalreno.sdk.TurnkeyIdResponse", this, 4).apply {
        addElement("organizationId", false)
        addElement("organizationName", false)
        addElement("userId", false)
        addElement("username", false)
    }

    override fun childSerializers(): Array<KSerializer<*>> =
        arrayOf(String.serializer(), String.serializer(), String.serializer(), String.serializer())

    override fun deserialize(decoder: Decoder): TurnkeyIdResponse {
        val desc = descriptor
        val composite = decoder.beginStructure(desc)
        var p0: String? = null
        var p1: String? = null
        var p2: String? = null
        var p3: String? = null
        // Bit i is set once element i has been read.
        var seen = 0
        // Sequential decoding reads each element once in index order. 15 is binary 1111, meaning
        // all four elements have been read.
        if (composite.decodeSequentially()) {
            p0 = composite.decodeStringElement(desc, 0)
            p1 = composite.decodeStringElement(desc, 1)
            p2 = composite.decodeStringElement(desc, 2)
            p3 = composite.decodeStringElement(desc, 3)
            seen = 15
        } else {
            // Otherwise keys may arrive in any order. Each index i sets bit 1 shl i, and an
            // unknown index throws UnknownFieldException.
            loop@ while (true) {
                when (val idx = composite.decodeElementIndex(desc)) {
                    CompositeDecoder.DECODE_DONE -> break@loop
                    0 -> { p0 = composite.decodeStringElement(desc, 0); seen = seen or 1 }
                    1 -> { p1 = composite.decodeStringElement(desc, 1); seen = seen or 2 }
                    2 -> { p2 = composite.decodeStringElement(desc, 2); seen = seen or 4 }
                    3 -> { p3 = composite.decodeStringElement(desc, 3); seen = seen or 8 }
                    else -> throw UnknownFieldException(idx)
                }
            }
        }
        composite.endStructure(desc)
        // All four elements are required.
        if ((seen and 15) != 15) throwMissingFieldException(seen, 15, desc)
        // For example, input lacking username leaves seen at 7; 7 and 15 is 7, so the check above
        // throws and names username. When the check passes, every slot is non-null and these !!
        // cannot throw.
        return TurnkeyIdResponse(
            organizationId = p0!!,
            organizationName = p1!!,
            userId = p2!!,
            username = p3!!,
        )
    }

    override fun serialize(encoder: Encoder, value: TurnkeyIdResponse) {
        val desc = descriptor
        val composite = encoder.beginStructure(desc)
        composite.encodeStringElement(desc, 0, value.organizationId)
        composite.encodeStringElement(desc, 1, value.organizationName)
        composite.encodeStringElement(desc, 2, value.userId)
        composite.encodeStringElement(desc, 3, value.username)
        composite.endStructure(desc)
    }
}
