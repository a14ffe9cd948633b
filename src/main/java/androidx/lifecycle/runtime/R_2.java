/*
 * Holds the single id resource constant named view_tree_lifecycle_owner.
 */
package androidx.lifecycle.runtime;

public final class R_2 {

    private R_2() {
    }

    public static final class id {
        private id() {
        }

        public static int view_tree_lifecycle_owner = 2131099732;
    }
}
