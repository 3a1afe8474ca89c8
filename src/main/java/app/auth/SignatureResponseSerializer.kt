/*
 * Converts SignatureResponse to and from a structure holding one required string element,
 * signature. Deserialize reads that element either sequentially or through the key loop, rejects
 * any other index and fails when signature was never seen; serialize always writes it.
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
import kotlinx.serialization.internal.StringSerializer
import kotlinx.serialization.internal.throwMissingFieldException

/** [kotlinx.serialization.KSerializer] for [SignatureResponse]. */
object SignatureResponseSerializer : GeneratedSerializer<SignatureResponse> {
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("xyz.dalreno.sdk.SignatureResponse", SignatureResponseSerializer, 1).apply {
            // Required, so a missing signature key is an error rather than a default; index 0 here
            // matches the 0x1 mask in deserialize.
            addElement("signature", isOptional = false)
        }

    override fun childSerializers(): Array<KSerializer<*>> =
        arrayOf(StringSerializer)

    override fun deserialize(decoder: Decoder): SignatureResponse {
        var seen = 0
        val input = decoder.beginStructure(descriptor)
        var signature: String? = null
        // Sequential formats give index 0 directly and set the single bit.
        if (input.decodeSequentially()) {
            signature = input.decodeStringElement(descriptor, 0)
            seen = 1
        } else {
            while (true) {
                when (val idx = input.decodeElementIndex(descriptor)) {
                    CompositeDecoder.DECODE_DONE -> break
                    0 -> {
                        signature = input.decodeStringElement(descriptor, idx)
                        seen = seen or 0x1
                    }
                    else -> throw UnknownFieldException(idx)
                }
            }
        }
        input.endStructure(descriptor)
        // Example: an empty object leaves seen at 0, and 0 and 1 = 0, so this throws before the
        // signature value is asserted non-null.
        if ((seen and 1) != 1) throwMissingFieldException(seen, 1, descriptor)
        return SignatureResponse(signature!!)
    }

    override fun serialize(encoder: Encoder, value: SignatureResponse) {
        val output = encoder.beginStructure(descriptor)
        output.encodeStringElement(descriptor, 0, value.signature)
        output.endStructure(descriptor)
    }
}
