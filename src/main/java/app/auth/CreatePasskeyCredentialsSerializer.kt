/*
 * Reads and writes CreatePasskeyCredentials by hand with kotlinx.serialization: four strings, a
 * nested response and a nullable clientExtensionResults. The descriptor fixes six element indices,
 * 0 to 5, and childSerializers, deserialize and serialize all use those same indices, so a change
 * to one must be made in all four places. Decoding either reads all six in order or loops over
 * whatever indices the decoder reports. The loop sets one bit of a mask per element, and decoding
 * fails unless all six bits end up set. The file-level suppression lets the code call the
 * library's internal throwMissingFieldException.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.auth

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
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
object CreatePasskeyCredentialsSerializer : GeneratedSerializer<CreatePasskeyCredentials> {
    /**
     * Declaration order sets each element's index, and formats such as JSON use these names as
     * keys; slot 5 takes a nullable descriptor so it can hold null.
     */
    override val descriptor: SerialDescriptor =
        buildClassSerialDescriptor("xyz.dalreno.sdk.CreatePasskeyCredentials") {
            element<String>("rawId")
            element<String>("authenticatorAttachment")
            element<String>("type")
            element<String>("id")
            element("response", CreatePasskeyResponseSerializer.descriptor)
            element("clientExtensionResults", ClientExtensionResults.serializer().nullable.descriptor)
        }

    /**
     * Serializers are listed in the same index order as the descriptor.
     */
    override fun childSerializers(): Array<KSerializer<*>> =
        arrayOf(
            String.serializer(),
            String.serializer(),
            String.serializer(),
            String.serializer(),
            CreatePasskeyResponseSerializer,
            ClientExtensionResults.serializer().nullable,
        )

    override fun deserialize(decoder: Decoder): CreatePasskeyCredentials {
        // From here on, every element read goes through this composite decoder, and it must be
        // closed with endStructure.
        val decoder = decoder.beginStructure(descriptor)
        // Bit mask of the elements read; the missing ones are reported below.
        var seen = 0
        // These nulls are only placeholders until the element is read; the non-null assertions at
        // the return depend on the mask check that comes before them.
        var rawId: String? = null
        var authenticatorAttachment: String? = null
        var type: String? = null
        var id: String? = null
        var response: CreatePasskeyResponse? = null
        var clientExtensionResults: ClientExtensionResults? = null

        // The decoder returns true here only when it promises every element in index order, so no
        // index loop is needed.
        if (decoder.decodeSequentially()) {
            rawId = decoder.decodeStringElement(descriptor, 0)
            authenticatorAttachment = decoder.decodeStringElement(descriptor, 1)
            type = decoder.decodeStringElement(descriptor, 2)
            id = decoder.decodeStringElement(descriptor, 3)
            response = decoder.decodeSerializableElement(descriptor, 4, CreatePasskeyResponseSerializer, response)
            clientExtensionResults =
                decoder.decodeNullableSerializableElement(
                    descriptor,
                    5,
                    ClientExtensionResults.serializer(),
                    clientExtensionResults,
                )
            // 63 is binary 111111, one bit for each of the six elements.
            seen = 63
        } else {
            // The loop runs while finished is true; DECODE_DONE sets it to false.
            var finished = true
            while (finished) {
                // Elements can arrive in any order, and only the ones present are reported.
                when (val index = decoder.decodeElementIndex(descriptor)) {
                    CompositeDecoder.DECODE_DONE -> finished = false
                    0 -> {
                        rawId = decoder.decodeStringElement(descriptor, 0)
                        seen = seen or 1
                    }
                    1 -> {
                        authenticatorAttachment = decoder.decodeStringElement(descriptor, 1)
                        seen = seen or 2
                    }
                    2 -> {
                        type = decoder.decodeStringElement(descriptor, 2)
                        seen = seen or 4
                    }
                    3 -> {
                        id = decoder.decodeStringElement(descriptor, 3)
                        seen = seen or 8
                    }
                    4 -> {
                        // The current value is passed in, so a repeated key gives the decoder the
                        // earlier value as its old value.
                        response = decoder.decodeSerializableElement(descriptor, 4, CreatePasskeyResponseSerializer, response)
                        seen = seen or 0x10
                    }
                    5 -> {
                        clientExtensionResults =
                            decoder.decodeNullableSerializableElement(
                                descriptor,
                                5,
                                ClientExtensionResults.serializer(),
                                clientExtensionResults,
                            )
                        // 0x20 is 32, the bit for index 5. An explicit null still sets this bit,
                        // but an absent key leaves it clear and fails the check.
                        seen = seen or 0x20
                    }
                    else -> throw UnknownFieldException(index)
                }
            }
        }

        // Example: with response missing, seen is binary 101111 = 47, and 47 and 63 = 47, which is
        // not 63, so the check throws for the element whose bit is clear.
        decoder.endStructure(descriptor)
        // None of the six has a default, so all are required.
        if ((seen and 63) != 63) throwMissingFieldException(seen, 63, descriptor)
        // Only clientExtensionResults may be null here; the other five were proven present by the
        // mask.
        return CreatePasskeyCredentials(
            rawId!!,
            authenticatorAttachment!!,
            type!!,
            id!!,
            response!!,
            clientExtensionResults,
        )
    }

    override fun serialize(
        encoder: Encoder,
        value: CreatePasskeyCredentials,
    ) {
        // Elements are written in index order; slot 5 goes through the nullable path, and the
        // encoder decides how a null value is rendered.
        val output = encoder.beginStructure(descriptor)
        output.encodeStringElement(descriptor, 0, value.rawId)
        output.encodeStringElement(descriptor, 1, value.authenticatorAttachment)
        output.encodeStringElement(descriptor, 2, value.type)
        output.encodeStringElement(descriptor, 3, value.id)
        output.encodeSerializableElement(descriptor, 4, CreatePasskeyResponseSerializer, value.response)
        output.encodeNullableSerializableElement(descriptor, 5, ClientExtensionResults.serializer(), value.clientExtensionResults)
        output.endStructure(descriptor)
    }
}
