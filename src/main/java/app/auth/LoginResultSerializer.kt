/*
 * Reads and writes LoginResult as a structure with a required success flag and nullable, optional
 * data and error elements. The descriptor fixes element indices 0 to 2, and childSerializers,
 * deserialize and serialize all rely on them. Deserialize reads either in declared order or by
 * index lookup, then rejects input without success. Serialize leaves out null optional elements
 * unless the format asks for defaults.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.auth

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.MissingFieldException
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer

/**
 * Serializer for [LoginResult]; `success` is required, `data` and `error` are optional.
 */
@OptIn(InternalSerializationApi::class, ExperimentalSerializationApi::class)
object LoginResultSerializer : GeneratedSerializer<LoginResult> {
    /**
     * Element order here sets the indices 0, 1 and 2 used below; only data and error are marked
     * optional, so a decoder may leave them out.
     */
    override val descriptor: SerialDescriptor =
        buildClassSerialDescriptor("xyz.dalreno.sdk.LoginResult") {
            element("success", Boolean.serializer().descriptor, isOptional = false)
            element("data", UserKeyDetails.serializer().nullable.descriptor, isOptional = true)
            element("error", String.serializer().nullable.descriptor, isOptional = true)
        }

    /**
     * Kept in the same order as the descriptor's elements.
     */
    override fun childSerializers(): Array<KSerializer<*>> =
        arrayOf(
            Boolean.serializer(),
            UserKeyDetails.serializer().nullable,
            String.serializer().nullable,
        )

    override fun deserialize(decoder: Decoder): LoginResult {
        val composite = decoder.beginStructure(descriptor)
        var success: Boolean? = null
        var data: UserKeyDetails? = null
        var error: String? = null

        // Sequential decoding reads all three elements in declared order without asking for
        // indices; formats that cannot promise this return false and use the index loop.
        if (composite.decodeSequentially()) {
            success = composite.decodeBooleanElement(descriptor, 0)
            data = composite.decodeNullableSerializableElement(
                descriptor, 1, UserKeyDetails.serializer(), data,
            )
            error = composite.decodeNullableSerializableElement(
                descriptor, 2, String.serializer(), error,
            )
        } else {
            // Each index picks the variable to fill; a repeated key overwrites the earlier value,
            // and unseen elements keep their null start value.
            loop@ while (true) {
                when (val index = composite.decodeElementIndex(descriptor)) {
                    CompositeDecoder.DECODE_DONE -> break@loop
                    0 -> success = composite.decodeBooleanElement(descriptor, 0)
                    1 -> data = composite.decodeNullableSerializableElement(
                        descriptor, 1, UserKeyDetails.serializer(), data,
                    )
                    2 -> error = composite.decodeNullableSerializableElement(
                        descriptor, 2, String.serializer(), error,
                    )
                    else -> throw UnknownFieldException(index)
                }
            }
        }
        composite.endStructure(descriptor)
        // success starts null so absence can be told apart from false; input with only data and
        // error throws, naming success.
        if (success == null) {
            throw MissingFieldException(listOf(descriptor.getElementName(0)), descriptor.serialName)
        }
        return LoginResult(success, data, error)
    }

    override fun serialize(encoder: Encoder, value: LoginResult) {
        val composite = encoder.beginStructure(descriptor)
        composite.encodeBooleanElement(descriptor, 0, value.success)
        // Written when non-null or when the format wants defaults; under JSON's default settings
        // LoginResult(true, null, null) yields only the success key.
        if (composite.shouldEncodeElementDefault(descriptor, 1) || value.data != null) {
            composite.encodeNullableSerializableElement(
                descriptor, 1, UserKeyDetails.serializer(), value.data,
            )
        }
        if (composite.shouldEncodeElementDefault(descriptor, 2) || value.error != null) {
            composite.encodeNullableSerializableElement(
                descriptor, 2, String.serializer(), value.error,
            )
        }
        composite.endStructure(descriptor)
    }
}
