/*
 * Reads and writes GetAssetsResponse, an int num_assets and a list of Asset, through a
 * hand-written serializer. The descriptor, childSerializers and serialize all put the list at
 * index 1. Deserialize reuses childSerializers()[1] for the list, so that slot must stay a
 * ListSerializer of Asset. Decoding follows either the sequential path or the index loop, then
 * requires both bits of a two-bit mask.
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
import xyz.dalreno.sdk.Asset
import xyz.dalreno.sdk.GetAssetsResponse

@OptIn(ExperimentalSerializationApi::class, InternalSerializationApi::class)
object GetAssetsResponseSerializer : GeneratedSerializer<GetAssetsResponse> {
    override val descriptor: SerialDescriptor =
        buildClassSerialDescriptor("xyz.dalreno.sdk.GetAssetsResponse") {
            element("num_assets", Int.serializer().descriptor)
            // The list serializer at slot 1, so this descriptor matches the one used to decode the
            // list.
            element("assets", ListSerializer(Asset.serializer()).descriptor)
        }

    /**
     * The order must match the descriptor, and deserialize casts slot 1 as the list serializer.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(Int.serializer(), ListSerializer(Asset.serializer()))

    @Suppress("UNCHECKED_CAST")
    override fun deserialize(decoder: Decoder): GetAssetsResponse {
        val decoder = decoder.beginStructure(descriptor)
        // A new array is built on each call to deserialize.
        val childSerializers = childSerializers()
        // Bit mask of the elements read; the missing ones are reported below.
        var seen = 0
        // Zero is only a placeholder; if num_assets is absent, bit 1 stays clear and the check
        // reports it.
        var numAssets = 0
        var assets: List<*>? = null
        if (decoder.decodeSequentially()) {
            numAssets = decoder.decodeIntElement(descriptor, 0)
            // The unchecked cast works because slot 1 is ListSerializer(Asset.serializer()).
            assets = decoder.decodeSerializableElement(descriptor, 1, childSerializers[1] as KSerializer<List<*>>, assets)
            // 3 is binary 11, both elements.
            seen = 3
        } else {
            var finished = true
            while (finished) {
                val index = decoder.decodeElementIndex(descriptor)
                when (index) {
                    CompositeDecoder.DECODE_DONE -> finished = false
                    0 -> {
                        numAssets = decoder.decodeIntElement(descriptor, 0)
                        seen = seen or 1
                    }
                    1 -> {
                        assets = decoder.decodeSerializableElement(descriptor, 1, childSerializers[1] as KSerializer<List<*>>, assets)
                        seen = seen or 2
                    }
                    else -> throw UnknownFieldException(index)
                }
            }
        }
        decoder.endStructure(descriptor)
        // Example: input with only assets gives seen = 2, and 2 and 3 = 2, not 3, so it throws for
        // num_assets.
        if ((seen and 3) != 3) throwMissingFieldException(seen, 3, descriptor)
        // Every element came from Asset.serializer, which makes this cast hold; num_assets is
        // passed on as decoded.
        return GetAssetsResponse(numAssets, assets as List<Asset>)
    }

    override fun serialize(encoder: Encoder, value: GetAssetsResponse) {
        val output = encoder.beginStructure(descriptor)
        output.encodeIntElement(descriptor, 0, value.num_assets)
        // A fresh ListSerializer of Asset is built here, matching descriptor slot 1.
        output.encodeSerializableElement(descriptor, 1, ListSerializer(Asset.serializer()), value.assets)
        output.endStructure(descriptor)
    }
}
