/*
 * Maps SignChallengeRequest, which holds three required strings, to and from a format's structure
 * using the keys suborganization_id, key_id and message. deserialize gathers each string into a
 * local and marks its index in a three-bit mask, and it builds the request only when all three
 * bits are set. serialize writes the same three strings in index order with no conditions.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.auth

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.throwMissingFieldException

@OptIn(InternalSerializationApi::class)
object SignChallengeRequestSerializer : GeneratedSerializer<SignChallengeRequest> {
    /**
     * All three elements are added with optional set to false, which is why the decode check
     * demands mask 7.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor(
        serialName = "xyz.dalreno.sdk.SignChallengeRequest",
        generatedSerializer = this,
        elementsCount = 3
    ).also { descriptor ->
        descriptor.addElement("suborganization_id", false)
        descriptor.addElement("key_id", false)
        descriptor.addElement("message", false)
    }

    /**
     * One string serializer per element, in descriptor order.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
            String.serializer(),
            String.serializer(),
            String.serializer(),
        )

    override fun deserialize(decoder: Decoder): SignChallengeRequest {
        val composite = decoder.beginStructure(descriptor)
        // Bit i is set once element i has been read
        var seenMask: Int = 0
        var loopCondition: Boolean = true
        var suborganizationId: String? = null
        var keyId: String? = null
        var message: String? = null
        // A sequential format gives all three strings in order, so the mask is set to 7 directly.
        if (composite.decodeSequentially()) {
            seenMask = 7
            suborganizationId = composite.decodeStringElement(descriptor, 0)
            keyId = composite.decodeStringElement(descriptor, 1)
            message = composite.decodeStringElement(descriptor, 2)
        } else {
            // Otherwise keys may come in any order. For instance, message followed by key_id gives
            // mask 4 or 2 = 6 before suborganization_id arrives. Any index other than 0, 1 or 2
            // throws UnknownFieldException.
            while (loopCondition) {
                when (val elementIndex = composite.decodeElementIndex(descriptor)) {
                    CompositeDecoder.DECODE_DONE -> loopCondition = false
                    0 -> {
                        suborganizationId = composite.decodeStringElement(descriptor, 0)
                        seenMask = seenMask or 1
                    }
                    1 -> {
                        keyId = composite.decodeStringElement(descriptor, 1)
                        seenMask = seenMask or 2
                    }
                    2 -> {
                        message = composite.decodeStringElement(descriptor, 2)
                        seenMask = seenMask or 4
                    }
                    else -> throw UnknownFieldException(
                        elementIndex
                    )
                }
            }
        }
        composite.endStructure(descriptor)
        // All three are required. Duplicate keys keep the last value read.
        if ((seenMask and 7) != 7) throwMissingFieldException(seenMask, 7, descriptor)
        // If the mask had stayed at 6, the check above would throw for suborganization_id. After
        // it passes, all three values are non-null, so the !! casts hold.
        return SignChallengeRequest(
            suborganizationId!!,
            keyId!!,
            message!!
        )
    }

    override fun serialize(encoder: Encoder, value: SignChallengeRequest) {
        val composite = encoder.beginStructure(descriptor)
        composite.encodeStringElement(descriptor, 0, value.suborganization_id)
        composite.encodeStringElement(descriptor, 1, value.key_id)
        composite.encodeStringElement(descriptor, 2, value.message)
        composite.endStructure(descriptor)
    }
}
