/*
 * Sealed root that kotlinx serialization handles polymorphically, tagging each subclass with a
 * class discriminator.
 */
package dralalio.launcher.backend.model.common

import kotlinx.serialization.Serializable

@Serializable
sealed class WebSocketRequest
