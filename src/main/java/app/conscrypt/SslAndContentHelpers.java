/*
 * Two static wrappers: one opens a content URI as an image asset with an image MIME filter, the
 * other turns on TLS session tickets for a socket.
 */
package app.conscrypt;

import android.content.ContentResolver;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.net.ssl.SSLSockets;
import android.os.Bundle;

import java.io.FileNotFoundException;

import javax.net.ssl.SSLSocket;

public abstract class SslAndContentHelpers {
    public static final AssetFileDescriptor openImageAssetFile(ContentResolver resolver, Uri uri, Bundle opts) throws FileNotFoundException {
        // The null cancellation signal means this open cannot be cancelled.
        return resolver.openTypedAssetFile(uri, "image/*", opts, null);
    }

    public static final void enableSessionTickets(SSLSocket sslSocket) {
        SSLSockets.setUseSessionTickets(sslSocket, true);
    }
}
