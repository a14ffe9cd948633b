package app.db.generated;

import com.calvalio.photocleaner.data.model.GroupType;

/**
 * Lookup table from GroupType ordinals to case labels 1 and 2; unmapped ordinals stay 0.
 */
public abstract class GroupTypeSwitchMap {
  /**
   * Maps each GroupType ordinal to its switch case label.
   */
  public static final int[] CASE_BY_ORDINAL = new int[GroupType.values().length];

  static {
    // Each entry is guarded on its own, so a constant missing at runtime leaves only that slot at
    // 0.
    try {
      CASE_BY_ORDINAL[GroupType.DUPLICATE.ordinal()] = 1;
    } catch (NoSuchFieldError e) {
      // constant not present at runtime
    }
    try {
      CASE_BY_ORDINAL[GroupType.SIMILAR.ordinal()] = 2;
    } catch (NoSuchFieldError e) {
      // constant not present at runtime
    }
  }
}
