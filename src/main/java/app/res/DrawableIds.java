/*
 * Re-exposes drawable resource IDs from the app's generated R.drawable class as static int fields
 * of one holder class.
 */
package app.res;

/**
 * Holds only static fields and declares no constructor, and being abstract it cannot be
 * instantiated.
 */
public abstract class DrawableIds {
    /**
     * Each value is copied when this class initializes; the fields are not final, so an assignment
     * anywhere changes the ID every later reader sees.
     */
    public static int ic_swap = com.calvalio.photocleaner.R.drawable.ic_swap;
    public static int ic_arrow_right = com.calvalio.photocleaner.R.drawable.ic_arrow_right;
    public static int ic_arrow_down = com.calvalio.photocleaner.R.drawable.ic_arrow_down;
    public static int baseline_compare_24 = com.calvalio.photocleaner.R.drawable.baseline_compare_24;
    public static int ic_compare = com.calvalio.photocleaner.R.drawable.ic_compare;
    public static int ic_launcher_background = com.calvalio.photocleaner.R.drawable.ic_launcher_background;
    public static int ic_launcher_foreground = com.calvalio.photocleaner.R.drawable.ic_launcher_foreground;
    public static int ic_close = com.calvalio.photocleaner.R.drawable.ic_close;
    public static int ic_swipe_vertical = com.calvalio.photocleaner.R.drawable.ic_swipe_vertical;
    public static int ic_swipe_up_guide = com.calvalio.photocleaner.R.drawable.ic_swipe_up_guide;
    public static int ic_settings = com.calvalio.photocleaner.R.drawable.ic_settings;
    public static int baseline_tune_24 = com.calvalio.photocleaner.R.drawable.baseline_tune_24;
    public static int ic_notification = com.calvalio.photocleaner.R.drawable.ic_notification;
    public static int ic_back = com.calvalio.photocleaner.R.drawable.ic_back;
}
