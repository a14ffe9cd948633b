package ui.layout;

import androidx.compose.ui.unit.LayoutDirection;

/**
 * Maps each LayoutDirection ordinal to its case index for switches over the enum.
 */
public abstract class LayoutDirectionMappings {
    /**
     * Indexed by LayoutDirection ordinal; 1 means Ltr, 2 means Rtl, and 0 means a constant this
     * table does not know.
     */
    public static final int[] CASE_BY_ORDINAL;

    static {
        int[] mapping = new int[LayoutDirection.values().length];
        try {
            mapping[LayoutDirection.Ltr.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[LayoutDirection.Rtl.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        CASE_BY_ORDINAL = mapping;
    }
}
