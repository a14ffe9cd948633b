/*
 * Exposes a single shared instance through INSTANCE; the class has no fields or methods.
 */
package app.imageloader;

public final class DefaultsHolder {
    public static final DefaultsHolder INSTANCE = new DefaultsHolder();
}
