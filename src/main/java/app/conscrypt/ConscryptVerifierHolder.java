package app.conscrypt;

import java.security.cert.X509Certificate;

import javax.net.ssl.SSLSession;

import org.conscrypt.ConscryptHostnameVerifier;

public final class ConscryptVerifierHolder implements ConscryptHostnameVerifier {
    /**
     * The verifier holds no state, so this one shared INSTANCE serves every caller.
     */
    public static final ConscryptVerifierHolder INSTANCE = new ConscryptVerifierHolder();

    // Accepts every hostname at this layer.
    @Override
    public boolean verify(X509Certificate[] certs, String hostname, SSLSession session) {
        return true;
    }
}
