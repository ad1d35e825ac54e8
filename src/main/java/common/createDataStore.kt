package common

import kotlinx.serialization.json.Json

/** The shared JSON configuration, set up by [block]. */
fun createDataStore(block: DataStoreConfig.() -> Unit): Json = Json { DataStoreConfig(this).block() }
