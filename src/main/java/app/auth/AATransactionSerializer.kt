/*
 * Converts AATransaction values to and from any kotlinx.serialization format as a fixed structure
 * of eleven required elements: five strings and six BigNumber values. The descriptor fixes each
 * element's name and index, and childSerializers gives the serializer for each index. Both
 * deserialize and serialize address elements by those same indices, so all four must change
 * together. Decoding records which indices arrived in a bit mask and rejects input that lacks any
 * of them. The file-level suppression lets this code reach the library's internal descriptor class
 * and its missing-field helper.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.auth

import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.throwMissingFieldException
import kotlinx.serialization.builtins.serializer
import xyz.dalreno.sdk.AATransaction
import xyz.dalreno.sdk.BigNumber

/**
 * Implementing GeneratedSerializer adds childSerializers to the KSerializer contract, which gives
 * formats the serializer for each element index.
 */
public object AATransactionSerializer : GeneratedSerializer<AATransaction> {
    /**
     * The count 11 must equal the number of addElement calls. The false flag marks each element as
     * not optional, so none may be left out of the input.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("xyz.dalreno.sdk.AATransaction", this, 11).apply {
        addElement("sender", false)
        addElement("nonce", false)
        addElement("initCode", false)
        addElement("callData", false)
        addElement("callGasLimit", false)
        addElement("verificationGasLimit", false)
        addElement("preVerificationGas", false)
        addElement("maxFeePerGas", false)
        addElement("maxPriorityFeePerGas", false)
        addElement("paymasterAndData", false)
        addElement("signature", false)
    }

    /**
     * Entry i must be the serializer used for element i in the methods below: String at 0, 2, 3, 9
     * and 10, and BigNumber at 1 and 4 through 8.
     */
    override fun childSerializers(): Array<KSerializer<*>> =
        arrayOf(String.serializer(), BigNumber.serializer(), String.serializer(), String.serializer(), BigNumber.serializer(), BigNumber.serializer(), BigNumber.serializer(), BigNumber.serializer(), BigNumber.serializer(), String.serializer(), String.serializer())

    override fun deserialize(decoder: Decoder): AATransaction {
        val desc = descriptor
        val composite = decoder.beginStructure(desc)
        var p0: String? = null
        var p1: BigNumber? = null
        var p2: String? = null
        var p3: String? = null
        var p4: BigNumber? = null
        var p5: BigNumber? = null
        var p6: BigNumber? = null
        var p7: BigNumber? = null
        var p8: BigNumber? = null
        var p9: String? = null
        var p10: String? = null
        // Bit i is set once element i has been read.
        var seen = 0
        // A format that reports sequential decoding promises every element in index order, so each
        // one is read once without asking for its index.
        if (composite.decodeSequentially()) {
            p0 = composite.decodeStringElement(desc, 0)
            p1 = composite.decodeSerializableElement(desc, 1, BigNumber.serializer(), p1)
            p2 = composite.decodeStringElement(desc, 2)
            p3 = composite.decodeStringElement(desc, 3)
            p4 = composite.decodeSerializableElement(desc, 4, BigNumber.serializer(), p4)
            p5 = composite.decodeSerializableElement(desc, 5, BigNumber.serializer(), p5)
            p6 = composite.decodeSerializableElement(desc, 6, BigNumber.serializer(), p6)
            p7 = composite.decodeSerializableElement(desc, 7, BigNumber.serializer(), p7)
            p8 = composite.decodeSerializableElement(desc, 8, BigNumber.serializer(), p8)
            p9 = composite.decodeStringElement(desc, 9)
            p10 = composite.decodeStringElement(desc, 10)
            // 2047 is binary 11111111111, with bits 0 through 10 set, which marks all eleven
            // elements as read.
            seen = 2047
        } else {
            // Otherwise elements may arrive in any order or be absent. The loop asks for the next
            // index until the decoder returns DECODE_DONE, and any index outside 0 to 10 throws
            // UnknownFieldException.
            loop@ while (true) {
                when (val idx = composite.decodeElementIndex(desc)) {
                    CompositeDecoder.DECODE_DONE -> break@loop
                    0 -> { p0 = composite.decodeStringElement(desc, 0); seen = seen or 0x1 }
                    // The bit for index i is 1 shl i, so index 1 sets 0x2 and index 10 sets 0x400.
                    // The current value is passed as the previous value of the element.
                    1 -> { p1 = composite.decodeSerializableElement(desc, 1, BigNumber.serializer(), p1); seen = seen or 0x2 }
                    2 -> { p2 = composite.decodeStringElement(desc, 2); seen = seen or 0x4 }
                    3 -> { p3 = composite.decodeStringElement(desc, 3); seen = seen or 0x8 }
                    4 -> { p4 = composite.decodeSerializableElement(desc, 4, BigNumber.serializer(), p4); seen = seen or 0x10 }
                    5 -> { p5 = composite.decodeSerializableElement(desc, 5, BigNumber.serializer(), p5); seen = seen or 0x20 }
                    6 -> { p6 = composite.decodeSerializableElement(desc, 6, BigNumber.serializer(), p6); seen = seen or 0x40 }
                    7 -> { p7 = composite.decodeSerializableElement(desc, 7, BigNumber.serializer(), p7); seen = seen or 0x80 }
                    8 -> { p8 = composite.decodeSerializableElement(desc, 8, BigNumber.serializer(), p8); seen = seen or 0x100 }
                    9 -> { p9 = composite.decodeStringElement(desc, 9); seen = seen or 0x200 }
                    10 -> { p10 = composite.decodeStringElement(desc, 10); seen = seen or 0x400 }
                    else -> throw UnknownFieldException(idx)
                }
            }
        }
        // The structure is closed before the required-element check runs, so any missing-field
        // error is raised only after the decoder has finished the object.
        composite.endStructure(desc)
        // All eleven elements are required.
        if ((seen and 2047) != 2047) throwMissingFieldException(seen, 2047, desc)
        // The check above ensures that each slot was filled by a decode returning a non-null
        // value, so none of these !! can throw. For example, input without signature leaves seen
        // at 1023; 1023 and 2047 is 1023, so throwMissingFieldException reports signature before
        // this point is reached.
        return AATransaction(
            sender = p0!!,
            nonce = p1!!,
            initCode = p2!!,
            callData = p3!!,
            callGasLimit = p4!!,
            verificationGasLimit = p5!!,
            preVerificationGas = p6!!,
            maxFeePerGas = p7!!,
            maxPriorityFeePerGas = p8!!,
            paymasterAndData = p9!!,
            signature = p10!!,
        )
    }

    /**
     * Writes each element under the index the descriptor gives it. No shouldEncodeElementDefault
     * checks are made because no element is optional.
     */
    override fun serialize(encoder: Encoder, value: AATransaction) {
        val desc = descriptor
        val composite = encoder.beginStructure(desc)
        // Every element is written, in declaration order.
        composite.encodeStringElement(desc, 0, value.sender)
        composite.encodeSerializableElement(desc, 1, BigNumber.serializer(), value.nonce)
        composite.encodeStringElement(desc, 2, value.initCode)
        composite.encodeStringElement(desc, 3, value.callData)
        composite.encodeSerializableElement(desc, 4, BigNumber.serializer(), value.callGasLimit)
        composite.encodeSerializableElement(desc, 5, BigNumber.serializer(), value.verificationGasLimit)
        composite.encodeSerializableElement(desc, 6, BigNumber.serializer(), value.preVerificationGas)
        composite.encodeSerializableElement(desc, 7, BigNumber.serializer(), value.maxFeePerGas)
        composite.encodeSerializableElement(desc, 8, BigNumber.serializer(), value.maxPriorityFeePerGas)
        composite.encodeStringElement(desc, 9, value.paymasterAndData)
        composite.encodeStringElement(desc, 10, value.signature)
        // The structure is closed only after all eleven elements have been written.
        composite.endStructure(desc)
    }
}
