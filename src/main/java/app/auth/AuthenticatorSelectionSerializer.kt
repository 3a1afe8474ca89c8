/*
 * Converts AuthenticatorSelection to and from a four-element structure in any
 * kotlinx.serialization format, with authenticatorAttachment and residentKey required and
 * requireResidentKey and userVerification optional. The descriptor fixes each element's name and
 * index, childSerializers lists the element serializers in that same index order, and deserialize
 * and serialize both address elements by those indices, so all three must change together. The
 * file-level suppression lets the object reference serialization internals such as
 * PluginGeneratedSerialDescriptor and throwMissingFieldException.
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
import kotlinx.serialization.internal.BooleanSerializer
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer
import kotlinx.serialization.internal.throwMissingFieldException

/** [kotlinx.serialization.KSerializer] for [AuthenticatorSelection]. */
object AuthenticatorSelectionSerializer : GeneratedSerializer<AuthenticatorSelection> {
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor(
            "xyz.dalreno.sdk.AuthenticatorSelection",
            AuthenticatorSelectionSerializer,
            4,
        ).apply {
            // Only isOptional decides what may be absent on input, and indices 0 to 3 here must
            // match the bit masks 0x1 to 0x8 in deserialize.
            addElement("authenticatorAttachment", isOptional = false)
            addElement("requireResidentKey", isOptional = true)
            addElement("residentKey", isOptional = false)
            addElement("userVerification", isOptional = true)
        }

    /**
     * Entries 1 and 3 are nullable, so a format can read or write an explicit null for those
     * elements.
     */
    override fun childSerializers(): Array<KSerializer<*>> =
        arrayOf(
            StringSerializer,
            BooleanSerializer.nullable,
            StringSerializer,
            StringSerializer.nullable,
        )

    override fun deserialize(decoder: Decoder): AuthenticatorSelection {
        // Bit i of seen is set once element i is decoded; the mask decides which elements are
        // missing.
        var seen = 0
        val input = decoder.beginStructure(descriptor)
        var authenticatorAttachment: String? = null
        var requireResidentKey: Boolean? = null
        var residentKey: String? = null
        var userVerification: String? = null
        // In sequential mode the format supplies every element in index order, so all four bits
        // (15) are set without checking each key.
        if (input.decodeSequentially()) {
            authenticatorAttachment = input.decodeStringElement(descriptor, 0)
            requireResidentKey = input.decodeNullableSerializableElement(descriptor, 1, BooleanSerializer, requireResidentKey)
            residentKey = input.decodeStringElement(descriptor, 2)
            userVerification = input.decodeNullableSerializableElement(descriptor, 3, StringSerializer, userVerification)
            seen = 15
        } else {
            while (true) {
                // Elements may arrive in any order, and an index outside 0 to 3 raises
                // UnknownFieldException; if the format delivers a key twice, the later value
                // replaces the earlier one.
                when (val idx = input.decodeElementIndex(descriptor)) {
                    CompositeDecoder.DECODE_DONE -> break
                    0 -> {
                        authenticatorAttachment = input.decodeStringElement(descriptor, idx)
                        seen = seen or 0x1
                    }
                    1 -> {
                        // An explicit null still sets bit 0x2, so it is kept as null instead of
                        // becoming the default true.
                        requireResidentKey = input.decodeNullableSerializableElement(descriptor, idx, BooleanSerializer, requireResidentKey)
                        seen = seen or 0x2
                    }
                    2 -> {
                        residentKey = input.decodeStringElement(descriptor, idx)
                        seen = seen or 0x4
                    }
                    3 -> {
                        userVerification = input.decodeNullableSerializableElement(descriptor, idx, StringSerializer, userVerification)
                        seen = seen or 0x8
                    }
                    else -> throw UnknownFieldException(idx)
                }
            }
        }
        input.endStructure(descriptor)
        // Elements 0 and 2 are required; an absent requireResidentKey takes its default, true.
        if ((seen and 5) != 5) throwMissingFieldException(seen, 5, descriptor)
        // Example: input with only authenticatorAttachment and residentKey gives seen = 0x1 or 0x4
        // = 5, which passes the check and yields requireResidentKey true and userVerification
        // null; without residentKey seen is 1, and 1 and 5 = 1, so the check throws.
        return AuthenticatorSelection(
            authenticatorAttachment!!,
            if (seen and 0x2 != 0) requireResidentKey else true,
            residentKey!!,
            userVerification,
        )
    }

    override fun serialize(encoder: Encoder, value: AuthenticatorSelection) {
        val output = encoder.beginStructure(descriptor)
        output.encodeStringElement(descriptor, 0, value.authenticatorAttachment)
        // requireResidentKey is written only when it differs from its default true or the format
        // asks for defaults; a null value differs from true, so it goes out as an explicit null.
        if (output.shouldEncodeElementDefault(descriptor, 1) || value.requireResidentKey != true) {
            output.encodeNullableSerializableElement(descriptor, 1, BooleanSerializer, value.requireResidentKey)
        }
        output.encodeStringElement(descriptor, 2, value.residentKey)
        // userVerification is left out when null unless the format asks for defaults.
        if (output.shouldEncodeElementDefault(descriptor, 3) || value.userVerification != null) {
            output.encodeNullableSerializableElement(descriptor, 3, StringSerializer, value.userVerification)
        }
        output.endStructure(descriptor)
    }
}
