/*
 * Reads and writes SubmitTransactionResponse, whose only element is the required string tx_id.
 * Decoding reads it directly when sequential decoding is allowed. Otherwise it loops over element
 * indices, sets bit 1 once tx_id appears, and throws a missing-field exception if the bit stays
 * clear. Encoding always writes tx_id, and the descriptor takes its one element descriptor from
 * childSerializers.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.auth

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.throwMissingFieldException

@OptIn(ExperimentalSerializationApi::class, InternalSerializationApi::class)
internal object SubmitTransactionResponseSerializer : GeneratedSerializer<SubmitTransactionResponse> {
  override val descriptor: SerialDescriptor = buildClassSerialDescriptor("xyz.dalreno.sdk.SubmitTransactionResponse") {
    element("tx_id", childSerializers()[0].descriptor)
  }

  /**
   * Slot 0 is the only slot, matching element index 0 in the descriptor.
   */
  override fun childSerializers(): Array<KSerializer<*>> = arrayOf(String.serializer())

  override fun deserialize(decoder: Decoder): SubmitTransactionResponse {
    var seen = 0
    var txId: String? = null
    val input = decoder.beginStructure(descriptor)
    if (input.decodeSequentially()) {
      txId = input.decodeStringElement(descriptor, 0)
      // In sequential mode the single element is always read, so the mask is fully set.
      seen = 1
    } else {
      var done = false
      while (!done) {
        val index = input.decodeElementIndex(descriptor)
        when (index) {
          // Only index 0 is known; any other index throws UnknownFieldException instead of being
          // skipped.
          CompositeDecoder.DECODE_DONE -> done = true
          0 -> {
            txId = input.decodeStringElement(descriptor, 0)
            seen = seen or 1
          }
          else -> throw UnknownFieldException(index)
        }
      }
    }
    // The structure is closed before the mask check, so a missing tx_id still ends the structure
    // first.
    input.endStructure(descriptor)
    // tx_id is required
    if (1 != (seen and 1)) {
      throwMissingFieldException(seen, 1, descriptor)
    }
    // Reached only when bit 1 is set, so txId was assigned by one of the two paths.
    return SubmitTransactionResponse(txId!!)
  }

  override fun serialize(encoder: Encoder, value: SubmitTransactionResponse) {
    val output = encoder.beginStructure(descriptor)
    output.encodeStringElement(descriptor, 0, value.txId)
    output.endStructure(descriptor)
  }
}
