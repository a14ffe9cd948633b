/*
 * Pairs a test for whether an SSLSocket fits with creation of a SocketAdapter for that socket.
 */
package app.bramevex;

import javax.net.ssl.SSLSocket;

public interface SocketAdapterFactory {
    boolean matchesSocket(SSLSocket sslSocket);

    SocketAdapter create(SSLSocket sslSocket);
}
