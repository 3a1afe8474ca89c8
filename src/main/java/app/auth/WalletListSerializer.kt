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

    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("xyz.dalreno.sdk.WalletList", this, 1).also {
            it.addElement("wallets", false)
        }


    override fun childSerializers(): Array<KSerializer<*>> =
        arrayOf(
            ListSerializer(Wallet.serializer()),
        )

    @Suppress("UNCHECKED_CAST")
    override fun deserialize(decoder: Decoder): WalletList {
        // The list is decoded with the Wallet class's own serializer.
        val _childSerializers: Array<KSerializer<*>> = childSerializers()
        // Bit 0 records whether "wallets" was read; it is checked after the structure ends.
        var bitMask0: Int = 0
        var local0: List<Wallet>? = null
        decoder.decodeStructure(descriptor) {
            if (decodeSequentially()) {
                local0 = decodeSerializableElement(descriptor, 0, _childSerializers[0] as KSerializer<List<Wallet>>, local0)
                // Sequential mode always reads the one element, so the mask is set outright.
                bitMask0 = 1
            } else {
                while (true) {
                    when (val index = decodeElementIndex(descriptor)) {
                        CompositeDecoder.DECODE_DONE -> break
                        0 -> {
                            local0 = decodeSerializableElement(descriptor, 0, _childSerializers[0] as KSerializer<List<Wallet>>, local0)
                            bitMask0 = (1 or bitMask0)
                        }
                        else -> throw UnknownFieldException(index)
                    }
                }
            }
        }
        // "wallets" is required
        if (1 != (bitMask0 and 1)) {
            // Reports the seen mask against the expected mask 1, so an empty object fails here.
            throwMissingFieldException(bitMask0, 1, descriptor)
        }
        // Safe to assert non-null because bit 0 is only set right after local0 is assigned.
        return WalletList(local0!!)
    }

    override fun serialize(encoder: Encoder, value: WalletList) {
        encoder.encodeStructure(descriptor) { encodeSerializableElement(descriptor, 0, ListSerializer(Wallet.serializer()), value.wallets) }
    }
}
