/*
 * Converts LoginPasskeyCredentials to and from a six-element structure whose elements are all
 * required: four strings, a LoginPasskeyResponse and a nullable CredProps. The descriptor order,
 * the childSerializers array, the bit masks in deserialize and the index arguments in serialize
 * all use the same indices 0 to 5, so adding or reordering an element means changing all four
 * together. Nested elements are handed to LoginPasskeyResponse's own serializer and to
 * CredPropsSerializer.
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
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer
import kotlinx.serialization.internal.throwMissingFieldException

/** [kotlinx.serialization.KSerializer] for [LoginPasskeyCredentials]. */
object LoginPasskeyCredentialsSerializer : GeneratedSerializer<LoginPasskeyCredentials> {
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor(
            "xyz.dalreno.sdk.LoginPasskeyCredentials",
            LoginPasskeyCredentialsSerializer,
            6,
        ).apply {
            addElement("rawId", isOptional = false)
            addElement("authenticatorAttachment", isOptional = false)
            addElement("type", isOptional = false)
            addElement("id", isOptional = false)
            addElement("response", isOptional = false)
            // clientExtensionResults may hold null but is not optional, so its key must still
            // appear in the input.
            addElement("clientExtensionResults", isOptional = false)
        }

    /**
     * The nullable wrapper on the last entry is what lets element 5 carry an explicit null;
     * element 4 has no wrapper and cannot be null.
     */
    override fun childSerializers(): Array<KSerializer<*>> =
        arrayOf(
            StringSerializer,
            StringSerializer,
            StringSerializer,
            StringSerializer,
            LoginPasskeyResponse.serializer(),
            CredPropsSerializer.nullable,
        )

    override fun deserialize(decoder: Decoder): LoginPasskeyCredentials {
        // Bits 0x1 to 0x20 record which of the six elements were read; missing ones are reported
        // below.
        var seen = 0
        val input = decoder.beginStructure(descriptor)
        var rawId: String? = null
        var authenticatorAttachment: String? = null
        var type: String? = null
        var credentialId: String? = null
        var response: LoginPasskeyResponse? = null
        var clientExtensionResults: CredProps? = null
        // Sequential decoding reads all six elements in index order and sets seen to 63, every bit
        // from 0x1 to 0x20.
        if (input.decodeSequentially()) {
            rawId = input.decodeStringElement(descriptor, 0)
            authenticatorAttachment = input.decodeStringElement(descriptor, 1)
            type = input.decodeStringElement(descriptor, 2)
            // Element 3 is the "id" key; it is held in credentialId and passed as the fourth
            // constructor argument.
            credentialId = input.decodeStringElement(descriptor, 3)
            response = input.decodeSerializableElement(descriptor, 4, LoginPasskeyResponse.serializer(), response)
            clientExtensionResults = input.decodeNullableSerializableElement(descriptor, 5, CredPropsSerializer, clientExtensionResults)
            seen = 63
        } else {
            while (true) {
                // Any index beyond 5 raises UnknownFieldException; a key delivered twice is
                // decoded again and overwrites the earlier value.
                when (val idx = input.decodeElementIndex(descriptor)) {
                    CompositeDecoder.DECODE_DONE -> break
                    0 -> {
                        rawId = input.decodeStringElement(descriptor, idx)
                        seen = seen or 0x1
                    }
                    1 -> {
                        authenticatorAttachment = input.decodeStringElement(descriptor, idx)
                        seen = seen or 0x2
                    }
                    2 -> {
                        type = input.decodeStringElement(descriptor, idx)
                        seen = seen or 0x4
                    }
                    3 -> {
                        credentialId = input.decodeStringElement(descriptor, idx)
                        seen = seen or 0x8
                    }
                    4 -> {
                        response = input.decodeSerializableElement(descriptor, idx, LoginPasskeyResponse.serializer(), response)
                        seen = seen or 0x10
                    }
                    5 -> {
                        clientExtensionResults = input.decodeNullableSerializableElement(descriptor, idx, CredPropsSerializer, clientExtensionResults)
                        seen = seen or 0x20
                    }
                    else -> throw UnknownFieldException(idx)
                }
            }
        }
        input.endStructure(descriptor)
        // Example: input lacking clientExtensionResults gives seen = 31, and 31 and 63 = 31, so
        // this throws even though that element may be null; once the check passes, each non-null
        // assertion below applies only to an element the input supplied.
        if ((seen and 63) != 63) throwMissingFieldException(seen, 63, descriptor)
        return LoginPasskeyCredentials(
            rawId!!,
            authenticatorAttachment!!,
            type!!,
            credentialId!!,
            response!!,
            clientExtensionResults,
        )
    }

    /**
     * All six elements are always written, with no default skipping, so a null
     * clientExtensionResults is emitted as an explicit null and still satisfies the required-key
     * check when read back.
     */
    override fun serialize(encoder: Encoder, value: LoginPasskeyCredentials) {
        val output = encoder.beginStructure(descriptor)
        output.encodeStringElement(descriptor, 0, value.rawId)
        output.encodeStringElement(descriptor, 1, value.authenticatorAttachment)
        output.encodeStringElement(descriptor, 2, value.type)
        output.encodeStringElement(descriptor, 3, value.id)
        output.encodeSerializableElement(descriptor, 4, LoginPasskeyResponse.serializer(), value.response)
        output.encodeNullableSerializableElement(descriptor, 5, CredPropsSerializer, value.clientExtensionResults)
        output.endStructure(descriptor)
    }
}
