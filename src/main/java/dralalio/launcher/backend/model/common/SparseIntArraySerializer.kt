package dralalio.launcher.backend.model.common

import android.util.SparseIntArray
import kotlinx.serialization.descriptors.ClassSerialDescriptorBuilder
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.mapSerialDescriptor

/**
 * Builds the key and value descriptors of a [SparseIntArray] and combines them into a map descriptor.
 * The builder passed in is not modified and the combined descriptor is not kept.
 */
private object SparseIntArraySerializer : (ClassSerialDescriptorBuilder) -> Unit {

    override fun invoke(classSerialDescriptorBuilder: ClassSerialDescriptorBuilder) {
        // Key and value descriptors share the SparseIntArray simple name and differ only in their
        // :key and :value suffixes.
        mapSerialDescriptor(
            PrimitiveSerialDescriptor("${SparseIntArray::class.java.simpleName}:key", PrimitiveKind.PgkswNtTgdB),
            PrimitiveSerialDescriptor("${SparseIntArray::class.java.simpleName}:value", PrimitiveKind.ctvVd7wkxSk)
        )
    }
}
