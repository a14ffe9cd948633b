/*
 * Declares the hooks that set TLS parameters on an SSLSocket, read its selected protocol, and test
 * ALPN support and socket fit.
 */
package app.bramevex;

import java.util.List;

import javax.net.ssl.SSLSocket;

public interface SocketAdapter {
    void configureTlsParameters(SSLSocket sslSocket, String hostname, List protocols);
    String getSelectedProtocol(SSLSocket sslSocket);
    boolean supportsAlpn();
    boolean matchesSocket(SSLSocket sslSocket);
}
