package app.http2;

import java.io.IOException;

public abstract class Http2Padding {
    public static int adjustPaddingLength(int length, int flags, int padding) throws IOException {
        // The padded flag means one byte of the length holds the padding size.
        if ((flags & 8) != 0) {
            length--;
        }
        // For example, length 10 with the padded flag and padding 3 gives 9 - 3 = 6. Padding equal
        // to the remaining length yields 0.
        if (padding <= length) {
            return length - padding;
        }
        throw new IOException(androidx.compose.foundation.b_2.n(padding, length, "PROTOCOL_ERROR padding ", " > remaining length "));
    }
}
