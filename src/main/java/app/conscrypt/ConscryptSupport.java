package app.conscrypt;

import org.conscrypt.Conscrypt;

public abstract class ConscryptSupport {
    // True for Conscrypt 2.1.0 and later.
    public static final boolean isVersionSupported() {
        Conscrypt.Version version = Conscrypt.version();
        return version.major() != 2 ? version.major() > 2 : version.minor() != 1 ? version.minor() > 1 : version.patch() >= 0;
    }

    /**
     * Only reports the flag held by ConscryptPlatform. Nothing is checked here.
     */
    public static final boolean isEnabled() {
        return ConscryptPlatform.isSupported;
    }
}
