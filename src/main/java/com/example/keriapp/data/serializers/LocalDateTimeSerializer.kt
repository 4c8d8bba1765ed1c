package com.example.keriapp.data.serializers

import java.time.LocalDateTime
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * Writes ISO local date-time text; reads Supabase timestamps with or without fractions, and with
 * an offset (converted to this device's zone) or without one.
 */
object LocalDateTimeSerializer : KSerializer<LocalDateTime> {
    override val descriptor = PrimitiveSerialDescriptor("LocalDateTime", PrimitiveKind.STRING)

    override fun serialize(encoder: Encoder, value: LocalDateTime) {
        encoder.encodeString(value.format(DateTimeFormatter.ISO_LOCAL_DATE_TIME))
    }

    override fun deserialize(decoder: Decoder): LocalDateTime {
        val text = decoder.decodeString().replace(' ', 'T')
        val hasOffset = text.endsWith("Z") || Regex("[+-]\\d{2}(:?\\d{2})?$").containsMatchIn(text.substringAfter('T'))
        if (!hasOffset) return LocalDateTime.parse(text)
        val iso = Regex("([+-]\\d{2})$").replace(text, "$1:00")
        return OffsetDateTime.parse(iso).atZoneSameInstant(ZoneId.systemDefault()).toLocalDateTime()
    }
}
