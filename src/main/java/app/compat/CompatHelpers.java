/*
 * Static helpers that each wrap one platform call: set a bitmap decode color space, mark a view
 * for autofill, build a FileSystemException, and walk a file tree with checked errors passed
 * through unchecked.
 */
package app.compat;

import android.graphics.BitmapFactory;
import android.graphics.ColorSpace;
import android.view.View;

import java.nio.file.FileSystemException;
import java.nio.file.FileVisitor;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;

public abstract class CompatHelpers {
    public static final void noOp() {}

    public static final void setPreferredColorSpace(BitmapFactory.Options options, ColorSpace colorSpace) {
        options.inPreferredColorSpace = colorSpace;
    }

    public static final void markImportantForAutofill(View view) {
        // View.IMPORTANT_FOR_AUTOFILL_YES requires API level 26.
        view.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_YES);
    }

    public static final FileSystemException newFileSystemException(String file) {
        return new FileSystemException(file);
    }

    public static final void walkFileTreeUnchecked(Path path, Set options, FileVisitor visitor) {
        try {
            // A maximum depth of 1 means the visitor sees path and its direct entries only;
            // subdirectories are reported but not entered.
            Files.walkFileTree(path, options, 1, visitor);
        } catch (Throwable th) {
            throw rethrowUnchecked(th);
        }
    }

    /**
     * Erasure makes the cast to T a no-op, so any checked throwable escapes without being
     * declared; the RuntimeException return type only lets callers write throw so the compiler
     * sees that the branch ends.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
