/*
 * Reads and writes CreatePasskeyInput by hand through kotlinx.serialization, using eight elements
 * at fixed indices 0–7. Decoding takes one of two paths. If the decoder allows sequential
 * decoding, it reads every element once in order. Otherwise it loops over element indices and
 * records each element it sees as one bit in a mask, then throws if any required element is
 * missing. Encoding always writes the five required elements and writes the three optional ones
 * only when they are non-null or the encoder asks for defaults. The descriptor, deserialize and
 * serialize all take per-slot serializers from childSerializers, so slot order must stay aligned
 * with element indices.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.auth

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.throwMissingFieldException

@Suppress("UNCHECKED_CAST")
@OptIn(ExperimentalSerializationApi::class, InternalSerializationApi::class)
internal object CreatePasskeyInputSerializer : GeneratedSerializer<CreatePasskeyInput> {
  /**
   * Element i here is index i in deserialize and bit 1 shl i in its mask. Reordering these lines,
   * or the childSerializers slots they read, breaks both.
   */
  override val descriptor: SerialDescriptor = buildClassSerialDescriptor("xyz.dalreno.sdk.CreatePasskeyInput") {
    val serializers = childSerializers()
    element("challenge", serializers[0].descriptor)
    element("rp", serializers[1].descriptor)
    element("pubKeyCredParams", serializers[2].descriptor)
    // Elements 3, 4 and 5 may be absent from input, so their bits 8, 16 and 32 are left out of the
    // required mask 199.
    element("timeout", serializers[3].descriptor, isOptional = true)
    element("attestation", serializers[4].descriptor, isOptional = true)
    element("excludeCredentials", serializers[5].descriptor, isOptional = true)
    element("authenticatorSelection", serializers[6].descriptor)
    element("user", serializers[7].descriptor)
  }

  /**
   * Slots 2 and 5 are the list serializers of the element classes; deserialize and serialize take
   * them from here. Slot 5 is nullable.
   */
  override fun childSerializers(): Array<KSerializer<*>> {
    // Slot 6 is the AuthenticatorSelectionSerializer object, the same one deserialize and
    // serialize use at index 6, so the descriptor matches the actual encoding.
    return arrayOf<KSerializer<*>>(
      String.serializer(),
      RelyingParty.serializer(),
      ListSerializer(PubKeyCredParams.serializer()),
      Int.serializer().nullable,
      String.serializer().nullable,
      ListSerializer(ExcludeCredential.serializer()).nullable,
      AuthenticatorSelectionSerializer,
      User.serializer(),
    )
  }

  override fun deserialize(decoder: Decoder): CreatePasskeyInput {
    // Bitmask of decoded elements; decoding element i sets bit 1 shl i.
    var seen = 0
    var challenge: String? = null
    var rp: RelyingParty? = null
    var pubKeyCredParams: List<Any>? = null
    // The three optional locals stay null when absent, and that null goes straight into the
    // constructor.
    var timeout: Int? = null
    var attestation: String? = null
    var excludeCredentials: List<Any>? = null
    var authenticatorSelection: AuthenticatorSelection? = null
    var user: User? = null
    // Every path must reach endStructure below before the mask check.
    val input = decoder.beginStructure(descriptor)
    val serializers = childSerializers()
    // When this is true, the format promises every element in descriptor order, so no index
    // lookups are made.
    if (input.decodeSequentially()) {
      challenge = input.decodeStringElement(descriptor, 0)
      rp = input.decodeSerializableElement(descriptor, 1, RelyingParty.serializer(), rp)
      pubKeyCredParams = input.decodeSerializableElement(descriptor, 2, serializers[2], pubKeyCredParams) as List<Any>
      timeout = input.decodeNullableSerializableElement(descriptor, 3, Int.serializer(), timeout)
      attestation = input.decodeNullableSerializableElement(descriptor, 4, String.serializer(), attestation)
      excludeCredentials = input.decodeNullableSerializableElement(descriptor, 5, serializers[5] as KSerializer<Any>, excludeCredentials) as List<Any>?
      authenticatorSelection = input.decodeSerializableElement(descriptor, 6, AuthenticatorSelectionSerializer, authenticatorSelection)
      user = input.decodeSerializableElement(descriptor, 7, User.serializer(), user)
      // 255 is 1+2+4+…+128, so every element counts as seen.
      seen = 255
    } else {
      var done = false
      while (!done) {
        // Returns the next index present in the input, or DECODE_DONE; any index outside 0–7
        // reaches the else branch and throws.
        val index = input.decodeElementIndex(descriptor)
        when (index) {
          CompositeDecoder.DECODE_DONE -> done = true
          0 -> {
            challenge = input.decodeStringElement(descriptor, 0)
            // Example: an input carrying challenge, rp, pubKeyCredParams, authenticatorSelection
            // and user ends with seen = 1+2+4+64+128 = 199.
            seen = seen or 1
          }
          1 -> {
            rp = input.decodeSerializableElement(descriptor, 1, RelyingParty.serializer(), rp)
            seen = seen or 2
          }
          2 -> {
            pubKeyCredParams = input.decodeSerializableElement(descriptor, 2, serializers[2], pubKeyCredParams) as List<Any>
            seen = seen or 4
          }
          3 -> {
            timeout = input.decodeNullableSerializableElement(descriptor, 3, Int.serializer(), timeout)
            seen = seen or 8
          }
          4 -> {
            attestation = input.decodeNullableSerializableElement(descriptor, 4, String.serializer(), attestation)
            seen = seen or 16
          }
          5 -> {
            excludeCredentials = input.decodeNullableSerializableElement(descriptor, 5, serializers[5] as KSerializer<Any>, excludeCredentials) as List<Any>?
            seen = seen or 32
          }
          6 -> {
            authenticatorSelection = input.decodeSerializableElement(descriptor, 6, AuthenticatorSelectionSerializer, authenticatorSelection)
            seen = seen or 64
          }
          7 -> {
            user = input.decodeSerializableElement(descriptor, 7, User.serializer(), user)
            seen = seen or 128
          }
          else -> throw UnknownFieldException(index)
        }
      }
    }
    input.endStructure(descriptor)
    // timeout, attestation and excludeCredentials are optional and default to null
    if (199 != (seen and 199)) {
      // 199 covers challenge, rp, pubKeyCredParams, authenticatorSelection and user. Without user,
      // seen is at most 71, 71 and 199 is 71, and this throws.
      throwMissingFieldException(seen, 199, descriptor)
    }
    // Passing the mask check means every required local was assigned. The list casts are unchecked
    // and rely on slots 2 and 5 yielding PubKeyCredParams and ExcludeCredential elements.
    return CreatePasskeyInput(challenge!!, rp!!, pubKeyCredParams!! as List<PubKeyCredParams>, timeout, attestation, excludeCredentials as List<ExcludeCredential>?, authenticatorSelection!!, user!!)
  }

  override fun serialize(encoder: Encoder, value: CreatePasskeyInput) {
    val output = encoder.beginStructure(descriptor)
    // Builds a fresh array on each call; only slots 2 and 5 are taken from it.
    val serializers = childSerializers()
    output.encodeStringElement(descriptor, 0, value.challenge)
    output.encodeSerializableElement(descriptor, 1, RelyingParty.serializer(), value.rp)
    output.encodeSerializableElement(descriptor, 2, serializers[2] as KSerializer<Any?>, value.pubKeyCredParams)
    // Optional elements are written only when set or when defaults are encoded
    if (output.shouldEncodeElementDefault(descriptor, 3) || value.timeout != null) {
      output.encodeNullableSerializableElement(descriptor, 3, Int.serializer(), value.timeout)
    }
    if (output.shouldEncodeElementDefault(descriptor, 4) || value.attestation != null) {
      output.encodeNullableSerializableElement(descriptor, 4, String.serializer(), value.attestation)
    }
    if (output.shouldEncodeElementDefault(descriptor, 5) || value.excludeCredentials != null) {
      output.encodeNullableSerializableElement(descriptor, 5, serializers[5] as KSerializer<Any>, value.excludeCredentials)
    }
    output.encodeSerializableElement(descriptor, 6, AuthenticatorSelectionSerializer, value.authenticatorSelection)
    output.encodeSerializableElement(descriptor, 7, User.serializer(), value.user)
    output.endStructure(descriptor)
  }
}
