/*
 * Reads and writes TurnkeyChallenge as a structure whose only element is the required string
 * challenge at index 0. Deserialization records which fields were read in a bit mask and supports
 * both sequential and indexed decoding. A missing challenge is reported through the library's
 * internal missing-field helper, and serialization writes that one element back.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.auth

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
import kotlinx.serialization.encoding.decodeStructure
import kotlinx.serialization.encoding.encodeStructure
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.throwMissingFieldException

@OptIn(InternalSerializationApi::class)
internal object TurnkeyChallengeSerializer: GeneratedSerializer<TurnkeyChallenge> {
    /**
     * The serial name is the xyz.dalreno.sdk type, not this package's class name.
     */
    override val descriptor: SerialDescriptor =
        buildClassSerialDescriptor("xyz.dalreno.sdk.TurnkeyChallenge") {
            element<String>("challenge", isOptional = false)
        }

    override fun childSerializers() = arrayOf<KSerializer<*>>(String.serializer())

    override fun deserialize(decoder: Decoder): TurnkeyChallenge = decoder.decodeStructure(descriptor) {
        // Bit 0 (value 1) marks challenge as read.
        var seen = 0
        var challenge: String? = null

        // When the format guarantees elements arrive in descriptor order, index 0 is read directly
        // without asking for an index.
        if (decodeSequentially()) { // sequential decoding protocol
            challenge = decodeStringElement(descriptor, 0)
            seen = 1
        } else {
            while (true) {
                // Index 0 fills challenge, a repeated key just overwrites it, and any other index
                // fails as unknown.
                when (val index = decodeElementIndex(descriptor)) {
                    0 -> {
                        challenge = decodeStringElement(descriptor, 0)
                        seen = seen or 1
                    }
                    CompositeDecoder.DECODE_DONE -> break
                    else -> throw UnknownFieldException(index)
                }
            }
        }

        // a missing required field fails the same way as in generated serializers
        if ((seen and 1) != 1) {
            // Example: seen = 0 checked against the required mask 1 reports challenge as missing.
            throwMissingFieldException(seen, 1, descriptor)
        }
        // The check above ensures challenge was assigned by this point.
        TurnkeyChallenge(challenge!!)
    }

    override fun serialize(encoder: Encoder, value: TurnkeyChallenge) = encoder.encodeStructure(descriptor) {
        encodeStringElement(descriptor, 0, value.challenge)
    }
}
