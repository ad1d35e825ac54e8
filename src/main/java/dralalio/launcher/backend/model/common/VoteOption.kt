/*
 * Serializable vote option: an integer id plus optional data.
 */
package dralalio.launcher.backend.model.common

import kotlinx.serialization.Serializable
import shared.OptionData
import app.widget.OptionDataSerializer

@Serializable
data class VoteOption(
    val id: Int,
    @Serializable(with = OptionDataSerializer::class)
    val data: OptionData?
)
