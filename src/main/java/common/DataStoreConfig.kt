/*
 * Exposes four switches of a kotlinx.serialization JsonBuilder under other names, with each
 * property reading and writing the builder directly.
 */
package common

import kotlinx.serialization.json.JsonBuilder

/** The shared JSON configuration, set up by [block]. */
class DataStoreConfig internal constructor(private val builder: JsonBuilder) {
    var lenient: Boolean
        get() = builder.isLenient
        set(value) { builder.isLenient = value }
    var ignoreUnknown: Boolean
        get() = builder.ignoreUnknownKeys
        set(value) { builder.ignoreUnknownKeys = value }
    var includeDefaults: Boolean
        get() = builder.encodeDefaults
        set(value) { builder.encodeDefaults = value }
    /**
     * Lets maps with non-primitive keys be encoded as arrays of key-value pairs.
     */
    var allowComplexKeys: Boolean
        get() = builder.allowStructuredMapKeys
        set(value) { builder.allowStructuredMapKeys = value }
}
