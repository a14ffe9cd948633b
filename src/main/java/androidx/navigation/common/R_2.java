/*
 * Declares attribute resource ids for navigation XML and the styleable arrays that group them.
 * Each Name_attr constant is the position of that attribute inside the array called Name. Code
 * reading a TypedArray obtained with such an array looks values up by these indices.
 */
package androidx.navigation.common;

public final class R_2 {

    private R_2() {
    }

    public static final class attr {
        private attr() {
        }

        /**
         * Each attribute id here reappears as an element of one or more of the styleable arrays
         * below.
         */
        public static int action = 2130771968;
        public static int argType = 2130771970;
        public static int destination = 2130771973;
        public static int enterAnim = 2130771974;
        public static int exitAnim = 2130771975;
        public static int launchSingleTop = 2130771990;
        public static int mimeType = 2130771991;
        public static int nullable = 2130771994;
        public static int popEnterAnim = 2130771995;
        public static int popExitAnim = 2130771996;
        public static int popUpTo = 2130771997;
        public static int popUpToInclusive = 2130771998;
        public static int popUpToSaveState = 2130771999;
        public static int restoreState = 2130772001;
        public static int route = 2130772002;
        public static int startDestination = 2130772004;
        public static int uri = 2130772007;
    }

    public static final class styleable {
        private styleable() {
        }

        /**
         * The index constants below address this array. For example, NavAction_destination is 1,
         * and NavAction[1] holds the same value as attr.destination.
         */
        public static int[] NavAction = {16842960, 2130771973, 2130771974, 2130771975, 2130771990, 2130771995, 2130771996, 2130771997, 2130771998, 2130771999, 2130772001};
        public static int NavAction_android_id = 0;
        public static int NavAction_destination = 1;
        public static int NavAction_enterAnim = 2;
        public static int NavAction_exitAnim = 3;
        public static int NavAction_launchSingleTop = 4;
        public static int NavAction_popEnterAnim = 5;
        public static int NavAction_popExitAnim = 6;
        public static int NavAction_popUpTo = 7;
        public static int NavAction_popUpToInclusive = 8;
        public static int NavAction_popUpToSaveState = 9;
        public static int NavAction_restoreState = 10;
        public static int[] NavArgument = {16842755, 16843245, 2130771970, 2130771994};
        /**
         * Indices follow array order, not declaration order: android_name is 0 and
         * android_defaultValue is 1, while argType at index 2 equals attr.argType.
         */
        public static int NavArgument_android_defaultValue = 1;
        public static int NavArgument_android_name = 0;
        public static int NavArgument_argType = 2;
        public static int NavArgument_nullable = 3;
        public static int[] NavDeepLink = {16844014, 2130771968, 2130771991, 2130772007};
        public static int NavDeepLink_action = 1;
        public static int NavDeepLink_android_autoVerify = 0;
        public static int NavDeepLink_mimeType = 2;
        public static int NavDeepLink_uri = 3;
        public static int[] NavGraphNavigator = {2130772004};
        public static int NavGraphNavigator_startDestination = 0;
        /**
         * These indices belong to the Navigator array declared just below; static int fields need
         * no ordering. Navigator_route = 2 points at the element equal to attr.route.
         */
        public static int Navigator_android_id = 1;
        public static int Navigator_android_label = 0;
        public static int Navigator_route = 2;
        public static int[] Navigator = {16842753, 16842960, 2130772002};
    }
}
