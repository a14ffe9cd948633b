package serialization

import kotlinx.serialization.KSerializer

/** Carries the element serializer that [codec.PhotoListCodec] wraps into a list serializer. */
class SerializerAdapter<T>(val serializer: KSerializer<T>)
