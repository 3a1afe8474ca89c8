/*
 * Reads and writes GetBalancesResponse through four required elements: an ERC20 count, the ERC20
 * token list, a native count and the native token list. Decoding reads them in order when
 * sequential decoding is allowed. Otherwise it collects them by index into a bitmask and throws if
 * any is absent. Encoding writes all four in order. The counts pass through as given, and nothing
 * compares them with the list sizes.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.auth

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.throwMissingFieldException

import xyz.dalreno.sdk.ERC20Token
import xyz.dalreno.sdk.GetBalancesResponse
import xyz.dalreno.sdk.NativeToken

@Suppress("UNCHECKED_CAST")
@OptIn(ExperimentalSerializationApi::class, InternalSerializationApi::class)
object GetBalancesResponseSerializer : GeneratedSerializer<GetBalancesResponse> {
  /**
   * The snake_case names are the wire keys; indices 0–3 map to mask bits 1, 2, 4 and 8.
   */
  override val descriptor: SerialDescriptor = buildClassSerialDescriptor("xyz.dalreno.sdk.GetBalancesResponse") {
    val serializers = childSerializers()
    element("num_erc20_tokens", serializers[0].descriptor)
    element("erc20_tokens", serializers[1].descriptor)
    element("num_native_tokens", serializers[2].descriptor)
    element("native_tokens", serializers[3].descriptor)
  }

  override fun childSerializers(): Array<KSerializer<*>> {
    // The list serializers at slots 1 and 3 wrap the token classes' own serializers.
    return arrayOf<KSerializer<*>>(Int.serializer(), ListSerializer(ERC20Token.serializer()), Int.serializer(), ListSerializer(NativeToken.serializer()))
  }

  override fun deserialize(decoder: Decoder): GetBalancesResponse {
    var seen = 0
    // The counts start at 0, but the mask check rejects input lacking them, so this 0 never
    // reaches the result.
    var numErc20Tokens = 0
    var erc20Tokens: List<Any>? = null
    var numNativeTokens = 0
    var nativeTokens: List<Any>? = null
    val input = decoder.beginStructure(descriptor)
    val serializers = childSerializers()
    if (input.decodeSequentially()) {
      numErc20Tokens = input.decodeIntElement(descriptor, 0)
      erc20Tokens = input.decodeSerializableElement(descriptor, 1, serializers[1], erc20Tokens) as List<Any>
      numNativeTokens = input.decodeIntElement(descriptor, 2)
      nativeTokens = input.decodeSerializableElement(descriptor, 3, serializers[3], nativeTokens) as List<Any>
      // 15 is 1+2+4+8, marking all four elements as read.
      seen = 15
    } else {
      var done = false
      while (!done) {
        val index = input.decodeElementIndex(descriptor)
        when (index) {
          CompositeDecoder.DECODE_DONE -> done = true
          0 -> {
            numErc20Tokens = input.decodeIntElement(descriptor, 0)
            // Example: input with both counts and erc20_tokens but no native_tokens gives seen =
            // 7; 7 and 15 is 7, not 15, so decoding throws.
            seen = seen or 1
          }
          1 -> {
            erc20Tokens = input.decodeSerializableElement(descriptor, 1, serializers[1], erc20Tokens) as List<Any>
            seen = seen or 2
          }
          2 -> {
            numNativeTokens = input.decodeIntElement(descriptor, 2)
            seen = seen or 4
          }
          3 -> {
            nativeTokens = input.decodeSerializableElement(descriptor, 3, serializers[3], nativeTokens) as List<Any>
            seen = seen or 8
          }
          else -> throw UnknownFieldException(index)
        }
      }
    }
    input.endStructure(descriptor)
    // All four elements are required
    if (15 != (seen and 15)) {
      throwMissingFieldException(seen, 15, descriptor)
    }
    // The casts are unchecked and depend on slots 1 and 3 producing ERC20Token and NativeToken
    // elements.
    return GetBalancesResponse(numErc20Tokens, erc20Tokens!! as List<ERC20Token>, numNativeTokens, nativeTokens!! as List<NativeToken>)
  }

  override fun serialize(encoder: Encoder, value: GetBalancesResponse) {
    val output = encoder.beginStructure(descriptor)
    output.encodeIntElement(descriptor, 0, value.num_erc20_tokens)
    // New list serializers are built here instead of reading childSerializers; they wrap the same
    // element serializers as slots 1 and 3.
    output.encodeSerializableElement(descriptor, 1, ListSerializer(ERC20Token.serializer()), value.erc20_tokens)
    output.encodeIntElement(descriptor, 2, value.num_native_tokens)
    output.encodeSerializableElement(descriptor, 3, ListSerializer(NativeToken.serializer()), value.native_tokens)
    output.endStructure(descriptor)
  }
}
