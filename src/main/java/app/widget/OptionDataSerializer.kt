/*
 * Maps a vote option's data to one JSON string and back: serialize writes the option's text, and
 * deserialize wraps the decoded string in a new OptionData.
 */
package app.widget

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import shared.OptionData

/** A vote option's data as its JSON string. */
object OptionDataSerializer : KSerializer<OptionData> {
    /**
     * The primitive STRING kind makes formats write the value inline as a string, not as an object
     * with fields.
     */
    override val descriptor: SerialDescriptor =
        PrimitiveSerialDescriptor("shared.OptionData", PrimitiveKind.STRING)

    override fun serialize(encoder: Encoder, value: OptionData) = encoder.encodeString(value.text)

    override fun deserialize(decoder: Decoder): OptionData = OptionData(decoder.decodeString())
}
