package dralalio.launcher.backend.model.common

import android.util.SparseIntArray
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.ClassSerialDescriptorBuilder
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.mapSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * Serializes a [SparseIntArray] as a map from int keys to int values, e.g. {"1":5,"2":3}.
 * Builds the key and value descriptors of a [SparseIntArray] and combines them into a map descriptor.
 * The builder passed in is not modified and the combined descriptor is not kept.
 */
@OptIn(ExperimentalSerializationApi::class)
object SparseIntArraySerializer : KSerializer<SparseIntArray>, (ClassSerialDescriptorBuilder) -> Unit {

    private val mapSerializer = MapSerializer(Int.serializer(), Int.serializer())

    override val descriptor: SerialDescriptor = createDescriptor()

    override fun invoke(classSerialDescriptorBuilder: ClassSerialDescriptorBuilder) {
        createDescriptor()
    }

    private fun createDescriptor(): SerialDescriptor =
        // Key and value descriptors share the SparseIntArray simple name and differ only in their
        // :key and :value suffixes.
        mapSerialDescriptor(
            PrimitiveSerialDescriptor("${SparseIntArray::class.java.simpleName}:key", PrimitiveKind.INT),
            PrimitiveSerialDescriptor("${SparseIntArray::class.java.simpleName}:value", PrimitiveKind.INT)
        )

    override fun serialize(encoder: Encoder, value: SparseIntArray) {
        val map = LinkedHashMap<Int, Int>(value.size())
        for (i in 0 until value.size()) {
            map[value.keyAt(i)] = value.valueAt(i)
        }
        mapSerializer.serialize(encoder, map)
    }

    override fun deserialize(decoder: Decoder): SparseIntArray {
        val map = mapSerializer.deserialize(decoder)
        val array = SparseIntArray(map.size)
        for ((key, count) in map) {
            array.put(key, count)
        }
        return array
    }
}
