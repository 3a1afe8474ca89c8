/*
 * Reads and writes GetTransactionResponse field by field against a seven-element descriptor whose
 * names are snake_case keys. The descriptor, childSerializers, deserialize and serialize all share
 * the same index numbering, so an element added or reordered in one must be matched in the other
 * three. Decoding collects values into locals and a bitmask, requires the first four indices, and
 * leaves the last three null when they are absent. Encoding mirrors this by omitting null optional
 * values unless the format wants defaults.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.auth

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

import xyz.dalreno.sdk.BlockchainType
import xyz.dalreno.sdk.GetTransactionResponse

@OptIn(InternalSerializationApi::class)
object GetTransactionResponseSerializer : GeneratedSerializer<GetTransactionResponse> {
    /**
     * Only on_chain_id, user_op_receipt and error_message are flagged optional. blockchain_type,
     * tx_id, status and retry_count must be present when decoding.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor(
        serialName = "xyz.dalreno.sdk.GetTransactionResponse",
        generatedSerializer = this,
        elementsCount = 7
    ).also { descriptor ->
        descriptor.addElement("blockchain_type", false)
        descriptor.addElement("tx_id", false)
        descriptor.addElement("status", false)
        descriptor.addElement("retry_count", false)
        descriptor.addElement("on_chain_id", true)
        descriptor.addElement("user_op_receipt", true)
        descriptor.addElement("error_message", true)
    }

    /**
     * Index 0 uses the BlockchainType serializer and index 3 a non-null Int serializer. This order
     * must match the descriptor.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
            BlockchainType.serializer(),
            String.serializer(),
            String.serializer(),
            Int.serializer(),
            String.serializer().nullable,
            String.serializer().nullable,
            String.serializer().nullable,
        )

    override fun deserialize(decoder: Decoder): GetTransactionResponse {
        val composite = decoder.beginStructure(descriptor)
        // Bit i is set once element i has been read
        var seenMask: Int = 0
        var loopCondition: Boolean = true
        var blockchainType: BlockchainType? = null
        var txId: String? = null
        var status: String? = null
        // retryCount is a non-null Int starting at 0. If it is missing, bit 3 stays clear in
        // seenMask.
        var retryCount: Int = 0
        var onChainId: String? = null
        var userOpReceipt: String? = null
        var errorMessage: String? = null
        // Fetched once, so both decode paths pass the same instance for element 0.
        val blockchainTypeSerializer = BlockchainType.serializer()
        // With sequential decoding every element is read in index order. The mask is set to 127
        // (the seven low bits) up front, so the required check below always passes.
        if (composite.decodeSequentially()) {
            seenMask = 127
            blockchainType = composite.decodeSerializableElement(descriptor, 0, blockchainTypeSerializer, blockchainType)
            txId = composite.decodeStringElement(descriptor, 1)
            status = composite.decodeStringElement(descriptor, 2)
            retryCount = composite.decodeIntElement(descriptor, 3)
            onChainId = composite.decodeNullableSerializableElement(descriptor, 4, String.serializer(), onChainId)
            userOpReceipt = composite.decodeNullableSerializableElement(descriptor, 5, String.serializer(), userOpReceipt)
            errorMessage = composite.decodeNullableSerializableElement(descriptor, 6, String.serializer(), errorMessage)
        } else {
            // Out-of-order path: each index the decoder returns is read and its bit is set; for
            // example, index 4 sets 0x10. DECODE_DONE ends the loop, and any index above 6 throws
            // UnknownFieldException.
            while (loopCondition) {
                when (val elementIndex = composite.decodeElementIndex(descriptor)) {
                    CompositeDecoder.DECODE_DONE -> loopCondition = false
                    0 -> {
                        blockchainType = composite.decodeSerializableElement(descriptor, 0, blockchainTypeSerializer, blockchainType)
                        seenMask = seenMask or 1
                    }
                    1 -> {
                        txId = composite.decodeStringElement(descriptor, 1)
                        seenMask = seenMask or 2
                    }
                    2 -> {
                        status = composite.decodeStringElement(descriptor, 2)
                        seenMask = seenMask or 4
                    }
                    3 -> {
                        retryCount = composite.decodeIntElement(descriptor, 3)
                        seenMask = seenMask or 0x8
                    }
                    4 -> {
                        onChainId = composite.decodeNullableSerializableElement(descriptor, 4, String.serializer(), onChainId)
                        seenMask = seenMask or 0x10
                    }
                    5 -> {
                        userOpReceipt = composite.decodeNullableSerializableElement(descriptor, 5, String.serializer(), userOpReceipt)
                        seenMask = seenMask or 0x20
                    }
                    6 -> {
                        errorMessage = composite.decodeNullableSerializableElement(descriptor, 6, String.serializer(), errorMessage)
                        seenMask = seenMask or 0x40
                    }
                    else -> throw UnknownFieldException(
                        elementIndex
                    )
                }
            }
        }
        composite.endStructure(descriptor)
        // The first four elements are required; an optional one never read stays null.
        if ((seenMask and 15) != 15) throwMissingFieldException(seenMask, 15, descriptor)
        // If retry_count is the only required key missing, seenMask and 15 is 7, so the check
        // above throws. The initial 0 of retryCount therefore never reaches the constructor, and
        // retryCount needs no !! because it is a non-null local.
        return GetTransactionResponse(
            blockchainType!!,
            txId!!,
            status!!,
            retryCount,
            onChainId,
            userOpReceipt,
            errorMessage
        )
    }

    /**
     * Writes the four required elements unconditionally in index order, with retry_count written
     * as a plain int.
     */
    override fun serialize(encoder: Encoder, value: GetTransactionResponse) {
        val composite = encoder.beginStructure(descriptor)
        composite.encodeSerializableElement(descriptor, 0, BlockchainType.serializer(), value.blockchain_type)
        composite.encodeStringElement(descriptor, 1, value.tx_id)
        composite.encodeStringElement(descriptor, 2, value.status)
        composite.encodeIntElement(descriptor, 3, value.retry_count)
        // A null optional value is left out unless the format asks for defaults.
        if (composite.shouldEncodeElementDefault(descriptor, 4) || value.on_chain_id != null) composite.encodeNullableSerializableElement(descriptor, 4, String.serializer(), value.on_chain_id)
        if (composite.shouldEncodeElementDefault(descriptor, 5) || value.user_op_receipt != null) composite.encodeNullableSerializableElement(descriptor, 5, String.serializer(), value.user_op_receipt)
        if (composite.shouldEncodeElementDefault(descriptor, 6) || value.error_message != null) composite.encodeNullableSerializableElement(descriptor, 6, String.serializer(), value.error_message)
        composite.endStructure(descriptor)
    }
}
