/*
 * Converts WalletList to and from a structure with one required element, "wallets", holding a list
 * of Wallet. Deserializing reads the list either in one sequential pass or by element index, then
 * fails with a missing-field error if the list never appeared. Serializing always writes the list.
 * Index 0, the descriptor entry and childSerializers must stay aligned.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.auth

import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.encoding.decodeStructure
import kotlinx.serialization.encoding.encodeStructure
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.throwMissingFieldException
import xyz.dalreno.sdk.Wallet
import xyz.dalreno.sdk.WalletList

internal object WalletListSerializer : GeneratedSerializer<WalletList> {

    /**
     * Element flagged required (false), so a missing "wallets" key is an error and does not decode
     * as an empty list.
     */
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("xyz.dalreno.sdk.WalletList", this, 1).also {
            it.addElement("wallets", false)
        }


    /**
     * Index 0 holds the list serializer; it must match the serializer used in deserialize and
     * serialize.
     */
    override fun childSerializers(): Array<KSerializer<*>> =
        arrayOf(
            ListSerializer(Wallet.serializer()),
        )

    override fun deserialize(decoder: Decoder): WalletList {
        // The list is decoded with the Wallet class's own serializer.
        // Bit 0 records whether "wallets" was read; it is checked after the structure ends.
        var seen = 0
        var wallets: List<Wallet>? = null
        decoder.decodeStructure(descriptor) {
            if (decodeSequentially()) {
                // Sequential mode guarantees the one element is present, so seen is set directly.
                wallets = decodeSerializableElement(descriptor, 0, ListSerializer(Wallet.serializer()), wallets)
                seen = 1
            } else {
                while (true) {
                    // An index other than 0 throws UnknownFieldException; a repeated "wallets" key
                    // decodes again, with the earlier list passed in as the old value.
                    when (val index = decodeElementIndex(descriptor)) {
                        CompositeDecoder.DECODE_DONE -> break
                        0 -> {
                            wallets = decodeSerializableElement(descriptor, 0, ListSerializer(Wallet.serializer()), wallets)
                            seen = seen or 1
                        }
                        else -> throw UnknownFieldException(index)
                    }
                }
            }
        }
        // "wallets" is required
        if (1 != (seen and 1)) {
            // Example: an empty structure leaves seen = 0, and 0 and 1 = 0, so this throws, naming
            // "wallets" as missing.
            throwMissingFieldException(seen, 1, descriptor)
        }
        // Safe to assert non-null because bit 0 is only set right after wallets is assigned.
        return WalletList(wallets!!)
    }

    override fun serialize(encoder: Encoder, value: WalletList) {
        // Written with no default check, so an empty list is still encoded.
        encoder.encodeStructure(descriptor) { encodeSerializableElement(descriptor, 0, ListSerializer(Wallet.serializer()), value.wallets) }
    }
}
