/*
 * Converts UserDetails values to and from a three-field structure. inGamePlayerId and
 * dalrenoAddress are strings, and dalrenoWallet goes through the Wallet serializer. deserialize
 * reads the fields either in declared order or by reported index, marks each one in a bit mask,
 * and builds the object only when all three bits are present. serialize writes the fields in index
 * order. Unlike the other two serializers here, this object is public, not internal.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.auth

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer
import kotlinx.serialization.internal.throwMissingFieldException
import xyz.dalreno.sdk.UserDetails
import xyz.dalreno.sdk.Wallet

object UserDetailsSerializer : GeneratedSerializer<UserDetails> {
    @OptIn(ExperimentalSerializationApi::class)
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("xyz.dalreno.sdk.UserDetails", this, 3).apply {
        addElement("inGamePlayerId", isOptional = false)
        addElement("dalrenoAddress", isOptional = false)
        addElement("dalrenoWallet", isOptional = false)
    }

    override fun childSerializers(): Array<KSerializer<*>> =
        arrayOf(
            StringSerializer,
            StringSerializer,
            Wallet.serializer()
        )

    override fun deserialize(decoder: Decoder): UserDetails {
        val dec = decoder.beginStructure(descriptor)
        // Bit 1 marks inGamePlayerId, bit 2 dalrenoAddress and bit 4 dalrenoWallet, so the full
        // set is 7.
        var seen1 = 0
        var inGamePlayerId: String? = null
        var dalrenoAddress: String? = null
        var dalrenoWallet: Wallet? = null

        // Sequential formats take this branch and read all three fields by position, with no index
        // lookups.
        if (dec.decodeSequentially()) {
            inGamePlayerId = dec.decodeStringElement(descriptor, 0)
            seen1 = seen1 or 1
            dalrenoAddress = dec.decodeStringElement(descriptor, 1)
            seen1 = seen1 or 2
            // dalrenoWallet is passed as the previous value the Wallet serializer may merge into. At
            // this point it is always null.
            dalrenoWallet = dec.decodeSerializableElement(descriptor, 2, Wallet.serializer(), dalrenoWallet)
            seen1 = seen1 or 4
        } else {
            // Otherwise indices arrive in any order until DECODE_DONE, a repeated index overwrites
            // the earlier value, and an index outside 0..2 throws.
            loop@ while (true) {
                when (val index = dec.decodeElementIndex(descriptor)) {
                    CompositeDecoder.DECODE_DONE -> break@loop
                    0 -> {
                        inGamePlayerId = dec.decodeStringElement(descriptor, 0)
                        seen1 = seen1 or 1
                    }
                    1 -> {
                        dalrenoAddress = dec.decodeStringElement(descriptor, 1)
                        seen1 = seen1 or 2
                    }
                    2 -> {
                        // Here dalrenoWallet is non-null only if index 2 has already appeared
                        // once.
                        dalrenoWallet = dec.decodeSerializableElement(descriptor, 2, Wallet.serializer(), dalrenoWallet)
                        seen1 = seen1 or 4
                    }
                    else -> throw UnknownFieldException(index)
                }
            }
        }

        dec.endStructure(descriptor)
        // All three are required; seen1 tells which ones were actually set.
        if ((seen1 and 7) != 7) throwMissingFieldException(seen1, 7, descriptor)
        // Example: a payload with only inGamePlayerId and dalrenoWallet gives seen1 = 1|4 = 5, and
        // 5 and 7 = 5, so the check throws and these !! casts are never reached.
        return UserDetails(
            inGamePlayerId!!,
            dalrenoAddress!!,
            dalrenoWallet!!
        )
    }

    override fun serialize(encoder: Encoder, value: UserDetails) {
        val output = encoder.beginStructure(descriptor)
        output.encodeStringElement(descriptor, 0, value.inGamePlayerId)
        output.encodeStringElement(descriptor, 1, value.dalrenoAddress)
        output.encodeSerializableElement(descriptor, 2, Wallet.serializer(), value.dalrenoWallet)
        output.endStructure(descriptor)
    }
}
