package codec

import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import serialization.SerializerAdapter

/**
 * Route-argument codec. It uses the default [Json], because the comparison destination decodes
 * what this encodes with plain Json.
 */
object PhotoListCodec {
    /**
     * Two items encode as a JSON array like "[{...},{...}]". decode gives the list back, and
     * malformed text throws SerializationException.
     */
    fun <T> encode(adapter: SerializerAdapter<T>, items: List<T>): String =
        Json.encodeToString(ListSerializer(adapter.serializer), items)

    fun <T> decode(adapter: SerializerAdapter<T>, text: String): List<T> =
        Json.decodeFromString(ListSerializer(adapter.serializer), text)
}
