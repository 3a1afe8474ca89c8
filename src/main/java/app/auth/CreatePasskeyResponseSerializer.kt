/*
 * Converts CreatePasskeyResponse to and from any kotlinx.serialization format by hand, element by
 * element, against one fixed six-element descriptor. The descriptor sets each element's name,
 * index and optional flag. childSerializers lists the matching serializers in the same index
 * order, and deserialize and serialize both address elements by those indices, so all four must be
 * changed together. Decoding fills nullable locals, records in a bitmask which indices arrived,
 * and checks the required ones before building the object. Encoding always writes the three
 * required elements and writes each nullable one only when it is non-null or the format asks for
 * defaults.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.auth

import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.throwMissingFieldException

@OptIn(InternalSerializationApi::class)
object CreatePasskeyResponseSerializer : GeneratedSerializer<CreatePasskeyResponse> {
    /**
     * The second argument of addElement marks an element optional. The first three are false and
     * so required on decode, and the last three are true. The names are the keys a format such as
     * JSON reads and writes, so renaming one changes the wire format.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor(
        serialName = "xyz.dalreno.sdk.CreatePasskeyResponse",
        generatedSerializer = this,
        elementsCount = 6
    ).also { descriptor ->
        descriptor.addElement("clientDataJSON", false)
        descriptor.addElement("attestationObject", false)
        descriptor.addElement("transports", false)
        descriptor.addElement("authenticatorData", true)
        descriptor.addElement("publicKeyAlgorithm", true)
        descriptor.addElement("publicKey", true)
    }

    /**
     * Entry i must match the type of descriptor element i. The last three entries are nullable so
     * that a null value can be written and read back.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
            String.serializer(),
            String.serializer(),
            ListSerializer(String.serializer()),
            String.serializer().nullable,
            Int.serializer().nullable,
            String.serializer().nullable,
        )

    override fun deserialize(decoder: Decoder): CreatePasskeyResponse {
        val composite = decoder.beginStructure(descriptor)
        // Bit i is set once element i has been read
        var seenMask: Int = 0
        var loopCondition: Boolean = true
        var clientDataJSON: String? = null
        var attestationObject: String? = null
        var transports: List<String>? = null
        var authenticatorData: String? = null
        var publicKeyAlgorithm: Int? = null
        var publicKey: String? = null
        // Slot 2 is the List<String> serializer that reads transports.
        val transportsSerializer = ListSerializer(String.serializer())
        // A format that reports sequential decoding supplies every element in index order. All six
        // bits are therefore set at once (63 is 0b111111), and no index lookup is done.
        if (composite.decodeSequentially()) {
            seenMask = 63
            clientDataJSON = composite.decodeStringElement(descriptor, 0)
            attestationObject = composite.decodeStringElement(descriptor, 1)
            transports = composite.decodeSerializableElement(descriptor, 2, transportsSerializer, transports)
            authenticatorData = composite.decodeNullableSerializableElement(descriptor, 3, String.serializer(), authenticatorData)
            publicKeyAlgorithm = composite.decodeNullableSerializableElement(descriptor, 4, Int.serializer(), publicKeyAlgorithm)
            publicKey = composite.decodeNullableSerializableElement(descriptor, 5, String.serializer(), publicKey)
        } else {
            // Otherwise elements may arrive in any order or be absent, and the loop asks for the
            // next index until DECODE_DONE. An index outside 0..5 throws UnknownFieldException,
            // and a repeated string element keeps the last value read.
            while (loopCondition) {
                when (val elementIndex = composite.decodeElementIndex(descriptor)) {
                    CompositeDecoder.DECODE_DONE -> loopCondition = false
                    0 -> {
                        clientDataJSON = composite.decodeStringElement(descriptor, 0)
                        seenMask = seenMask or 1
                    }
                    1 -> {
                        attestationObject = composite.decodeStringElement(descriptor, 1)
                        seenMask = seenMask or 2
                    }
                    2 -> {
                        transports = composite.decodeSerializableElement(descriptor, 2, transportsSerializer, transports)
                        seenMask = seenMask or 4
                    }
                    3 -> {
                        authenticatorData = composite.decodeNullableSerializableElement(descriptor, 3, String.serializer(), authenticatorData)
                        seenMask = seenMask or 0x8
                    }
                    4 -> {
                        publicKeyAlgorithm = composite.decodeNullableSerializableElement(descriptor, 4, Int.serializer(), publicKeyAlgorithm)
                        seenMask = seenMask or 0x10
                    }
                    5 -> {
                        publicKey = composite.decodeNullableSerializableElement(descriptor, 5, String.serializer(), publicKey)
                        seenMask = seenMask or 0x20
                    }
                    else -> throw UnknownFieldException(
                        elementIndex
                    )
                }
            }
        }
        composite.endStructure(descriptor)
        // The first three elements are required; an optional one never read stays null.
        if ((seenMask and 7) != 7) throwMissingFieldException(seenMask, 7, descriptor)
        // If only clientDataJSON and transports arrive, seenMask is 1 or 4 = 5, and 5 and 7 is 5,
        // not 7, so the check above throws for attestationObject. Once that check passes, the
        // three !! casts cannot fail.
        return CreatePasskeyResponse(
            clientDataJSON!!,
            attestationObject!!,
            transports!!,
            authenticatorData,
            publicKeyAlgorithm,
            publicKey
        )
    }

    /**
     * Writes elements in index order 0 to 5. A null optional element is skipped unless
     * shouldEncodeElementDefault reports that the format wants defaults, in which case the null
     * itself is written.
     */
    override fun serialize(encoder: Encoder, value: CreatePasskeyResponse) {
        val composite = encoder.beginStructure(descriptor)
        val transportsSerializer = ListSerializer(String.serializer())
        composite.encodeStringElement(descriptor, 0, value.clientDataJSON)
        composite.encodeStringElement(descriptor, 1, value.attestationObject)
        composite.encodeSerializableElement(descriptor, 2, transportsSerializer, value.transports)
        if (composite.shouldEncodeElementDefault(descriptor, 3) || value.authenticatorData != null) composite.encodeNullableSerializableElement(descriptor, 3, String.serializer(), value.authenticatorData)
        if (composite.shouldEncodeElementDefault(descriptor, 4) || value.publicKeyAlgorithm != null) composite.encodeNullableSerializableElement(descriptor, 4, Int.serializer(), value.publicKeyAlgorithm)
        if (composite.shouldEncodeElementDefault(descriptor, 5) || value.publicKey != null) composite.encodeNullableSerializableElement(descriptor, 5, String.serializer(), value.publicKey)
        composite.endStructure(descriptor)
    }
}
