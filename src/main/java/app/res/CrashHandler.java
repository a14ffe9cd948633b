package app.res;

import com.calvalio.photocleaner.MainActivity;

/**
 * Uncaught exception handler that only reads a MainActivity flag and otherwise ignores the exception.
 */
public final class CrashHandler implements Thread.UncaughtExceptionHandler {

    @Override
    public final void uncaughtException(Thread t, Throwable e) {
        // The flag is read and discarded; the exception is never rethrown or passed to another
        // handler.
        int flag = MainActivity.FLAG_NONE;
    }
}
