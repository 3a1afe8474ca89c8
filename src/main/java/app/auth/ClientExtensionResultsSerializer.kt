/*
 * Converts ClientExtensionResults to and from any kotlinx.serialization format as a structure with
 * one optional element, "credProps", whose content is handled by CredPropsSerializer.
 * Deserializing starts from null and fills the value either in one sequential read or by looping
 * over element indices. Serializing writes the element only when it is non-null or when the format
 * asks for defaults. The suppression turns off the compiler's visibility errors for this file, so
 * it can reference members it otherwise could not reach.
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
import kotlinx.serialization.encoding.decodeStructure
import kotlinx.serialization.encoding.encodeStructure
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

internal object ClientExtensionResultsSerializer : GeneratedSerializer<ClientExtensionResults> {

    /**
     * Element index 0 is flagged optional (true), so input without "credProps" is accepted and
     * decodes to null rather than failing.
     */
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("xyz.dalreno.sdk.ClientExtensionResults", this, 1).also {
            it.addElement("credProps", true)
        }


    /**
     * Entries line up with element indices; the nullable wrapper lets index 0 hold an explicit
     * null.
     */
    override fun childSerializers(): Array<KSerializer<*>> =
        arrayOf(
            CredPropsSerializer.nullable,
        )

    override fun deserialize(decoder: Decoder): ClientExtensionResults {
        var credProps: CredProps? = null
        decoder.decodeStructure(descriptor) {
            // In sequential mode the format promises elements in declaration order, so index 0 is
            // read once without asking for indices.
            if (decodeSequentially()) {
                credProps =
                    decodeNullableSerializableElement<CredProps>(
                        descriptor,
                        0,
                        CredPropsSerializer,
                        credProps
                    )
            } else {
                // Loops until DECODE_DONE; a repeated "credProps" key decodes again with the
                // earlier value passed in as the old value, and any index other than 0 throws
                // UnknownFieldException.
                while (true) {
                    when (val index = decodeElementIndex(descriptor)) {
                        CompositeDecoder.DECODE_DONE -> break
                        0 ->
                            credProps =
                                decodeNullableSerializableElement<CredProps>(
                                    descriptor,
                                    0,
                                    CredPropsSerializer,
                                    credProps
                                )

                        else -> throw UnknownFieldException(index)
                    }
                }
            }
        }
        return ClientExtensionResults(credProps)
    }

    override fun serialize(encoder: Encoder, value: ClientExtensionResults) {
        encoder.encodeStructure(descriptor) {
            // A null credProps is written only if the format asks for default values; otherwise it
            // is left out, e.g. ClientExtensionResults(null) encodes as an empty structure.
            if ((shouldEncodeElementDefault(
                    descriptor,
                    0
                )) || ((value.credProps) != null)
            ) {
                encodeNullableSerializableElement<CredProps>(
                    descriptor,
                    0,
                    CredPropsSerializer,
                    value.credProps
                )
            }
        }
    }
}
