/*
 * Converts NativeToken to and from a structure of three required elements, blockchain_type,
 * balance and decimals, at indices 0 to 2. Deserializing gathers each value into a local and
 * records its arrival as a bit in a mask, then rejects the input unless all three bits are set
 * before building the token. Serializing always writes all three. The descriptor's element order,
 * childSerializers and the indices used in both methods must stay in step.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.auth

import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.encoding.decodeStructure
import kotlinx.serialization.encoding.encodeStructure
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.throwMissingFieldException
import xyz.dalreno.sdk.BlockchainType
import xyz.dalreno.sdk.NativeToken

internal object NativeTokenSerializer : GeneratedSerializer<NativeToken> {

    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("xyz.dalreno.sdk.NativeToken", this, 3).also {
            it.addElement("blockchain_type", false)
            it.addElement("balance", false)
            it.addElement("decimals", false)
        }


    override fun childSerializers(): Array<KSerializer<*>> =
        arrayOf(
            BlockchainType.serializer(),
            String.serializer(),
            Int.serializer(),
        )

    override fun deserialize(decoder: Decoder): NativeToken {
        // blockchain_type uses the enum's serializer; balance is a String and decimals an Int.
        var blockchainType: BlockchainType? = null
        var balance: String? = null
        // Bitmask of elements read: 1 for blockchain_type, 2 for balance, 4 for decimals; 7 means
        // all three.
        var seen = 0
        // Placeholder only; the missing-field check below rejects input without decimals before
        // this value is used.
        var decimals = 0
        decoder.decodeStructure(descriptor) {
            // Sequential mode reads every element in order, so the mask is set straight to 7.
            if (decodeSequentially()) {
                blockchainType = decodeSerializableElement(descriptor, 0, BlockchainType.serializer(), blockchainType)
                balance = decodeStringElement(descriptor, 1)
                seen = 7
                decimals = decodeIntElement(descriptor, 2)
            } else {
                while (true) {
                    // Any index outside 0 to 2 throws UnknownFieldException; a repeated key
                    // decodes again and overwrites.
                    when (val index = decodeElementIndex(descriptor)) {
                        CompositeDecoder.DECODE_DONE -> break
                        0 -> {
                            blockchainType = decodeSerializableElement(descriptor, 0, BlockchainType.serializer(), blockchainType)
                            seen = seen or 1
                        }
                        1 -> {
                            balance = decodeStringElement(descriptor, 1)
                            seen = seen or 2
                        }
                        2 -> {
                            seen = seen or 4
                            decimals = decodeIntElement(descriptor, 2)
                        }
                        else -> throw UnknownFieldException(index)
                    }
                }
            }
        }
        // All three elements are required
        if (7 != (seen and 7)) {
            // Reports which required names are absent. Example: input with blockchain_type and
            // decimals only gives seen = 1 or 4 = 5, and 5 and 7 = 5, which differs from 7, so
            // balance is reported missing.
            throwMissingFieldException(seen, 7, descriptor)
        }
        // Bits 1 and 2 are set in the same branch that assigns blockchainType and balance, so
        // after the check both are non-null.
        return NativeToken(blockchainType!!, balance!!, decimals)
    }

    /**
     * No element is optional, so each one is written with no default check.
     */
    override fun serialize(encoder: Encoder, value: NativeToken) {
        encoder.encodeStructure(descriptor) {
            encodeSerializableElement(descriptor, 0, BlockchainType.serializer(), value.blockchain_type)
            encodeStringElement(descriptor, 1, value.balance)
            encodeIntElement(descriptor, 2, value.decimals)
        }
    }
}
