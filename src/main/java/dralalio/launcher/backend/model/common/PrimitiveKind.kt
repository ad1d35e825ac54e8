package dralalio.launcher.backend.model.common

/** The primitive kinds of the [SparseIntArraySerializer] descriptors: int keys and int values. */
object PrimitiveKind {
    val PgkswNtTgdB: kotlinx.serialization.descriptors.PrimitiveKind = kotlinx.serialization.descriptors.PrimitiveKind.INT
    val ctvVd7wkxSk: kotlinx.serialization.descriptors.PrimitiveKind = kotlinx.serialization.descriptors.PrimitiveKind.INT
}
