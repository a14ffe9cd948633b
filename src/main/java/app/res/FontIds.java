/*
 * Exposes a single font resource ID from R.font as a static field.
 */
package app.res;

public abstract class FontIds {
    public static int delius_swash_caps = com.calvalio.photocleaner.R.font.delius_swash_caps;
}
