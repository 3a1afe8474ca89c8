/*
 * Converts CreatePasskeyResult to and from kotlinx.serialization formats as a three-element
 * structure whose only required element is the boolean success. The descriptor marks data and
 * error optional, so deserialize leaves them null when they are absent or explicitly null.
 * Serialize skips either one when it is null, unless the format asks for defaults to be written.
 * The indices in the descriptor, childSerializers and both methods must stay aligned.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.auth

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

public object CreatePasskeyResultSerializer : GeneratedSerializer<CreatePasskeyResult> {
    /**
     * The true flag marks data and error as optional, so input may leave them out; the count 3
     * must match the number of addElement calls.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("xyz.dalreno.sdk.CreatePasskeyResult", this, 3).apply {
        addElement("success", false)
        addElement("data", true)
        addElement("error", true)
    }

    /**
     * Index 1 decodes through UserKeyDetails' own serializer into a nullable UserKeyDetails, and
     * index 2 is a nullable String.
     */
    override fun childSerializers(): Array<KSerializer<*>> =
        arrayOf(Boolean.serializer(), UserKeyDetails.serializer().nullable, String.serializer().nullable)

    override fun deserialize(decoder: Decoder): CreatePasskeyResult {
        val desc = descriptor
        val composite = decoder.beginStructure(desc)
        // p0 starts as false, but that value never reaches the result, because the check after
        // decoding throws if success was never read.
        var p0: Boolean = false
        var p1: UserKeyDetails? = null
        var p2: String? = null
        // Bit i is set once element i has been read.
        var seen = 0
        if (composite.decodeSequentially()) {
            p0 = composite.decodeBooleanElement(desc, 0)
            p1 = composite.decodeNullableSerializableElement(desc, 1, UserKeyDetails.serializer(), p1)
            p2 = composite.decodeNullableSerializableElement(desc, 2, String.serializer(), p2)
            // 7 is binary 111, meaning all three elements have been read.
            seen = 7
        } else {
            loop@ while (true) {
                when (val idx = composite.decodeElementIndex(desc)) {
                    CompositeDecoder.DECODE_DONE -> break@loop
                    0 -> { p0 = composite.decodeBooleanElement(desc, 0); seen = seen or 1 }
                    1 -> { p1 = composite.decodeNullableSerializableElement(desc, 1, UserKeyDetails.serializer(), p1); seen = seen or 2 }
                    2 -> { p2 = composite.decodeNullableSerializableElement(desc, 2, String.serializer(), p2); seen = seen or 4 }
                    else -> throw UnknownFieldException(idx)
                }
            }
        }
        composite.endStructure(desc)
        // Only "success" is required.
        if ((seen and 1) != 1) throwMissingFieldException(seen, 1, desc)
        // For example, input holding only success: true leaves seen at 1, which passes the check,
        // and the result has data and error both null.
        return CreatePasskeyResult(
            success = p0,
            data = p1,
            error = p2,
        )
    }

    override fun serialize(encoder: Encoder, value: CreatePasskeyResult) {
        val desc = descriptor
        val composite = encoder.beginStructure(desc)
        composite.encodeBooleanElement(desc, 0, value.success)
        // A non-null value is always written. A null one is written only when the format asks for
        // defaults, so under Json's default encodeDefaults of false, a result with null data
        // encodes without a data key.
        if (composite.shouldEncodeElementDefault(desc, 1) || value.data != null) {
            composite.encodeNullableSerializableElement(desc, 1, UserKeyDetails.serializer(), value.data)
        }
        if (composite.shouldEncodeElementDefault(desc, 2) || value.error != null) {
            composite.encodeNullableSerializableElement(desc, 2, String.serializer(), value.error)
        }
        composite.endStructure(desc)
    }
}
