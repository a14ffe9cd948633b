package app.http2;

import java.net.SocketTimeoutException;

import kotlin.Unit;

import okhttp3.internal.http2.ErrorCode;

import tasks.ConnectionTask;
import tasks.TaskQueue;
import timeout.Watchdog;

public final class StreamTimeout extends Watchdog {
    public final Http2Stream stream;

    public StreamTimeout(Http2Stream stream) {
        this.stream = stream;
    }

    /**
     * Cancels the stream first. The ping that follows is decided under the connection lock, so a
     * pending ping is never doubled.
     */
    @Override
    public void onTimeout() {
        String pingName;
        this.stream.closeLater(ErrorCode.CANCEL);
        Http2Connection connection = this.stream.connection;
        // Sends a ping unless an earlier one is still waiting for its pong.
        synchronized (connection) {
            long received = connection.pongsReceived;
            long sent = connection.pingsSent;
            if (received < sent) {
                return;
            }
            connection.pingsSent = sent + 1;
            // The pong is due one second (1,000,000,000 ns) after this ping is counted.
            connection.pongDeadlineNanos = System.nanoTime() + 1000000000;
            Unit unit = Unit.INSTANCE;
        }
        // Scheduled after the lock is released, with zero delay.
        TaskQueue queue = connection.taskQueue;
        pingName = androidx.compose.foundation.b_2.r(new StringBuilder(), connection.connectionName, " ping");
        queue.schedule(new ConnectionTask(connection, 2, pingName), 0L);
    }

    /**
     * Throws SocketTimeoutException when exit() reports that the timeout fired. Anything thrown
     * here propagates unchecked.
     */
    public final void throwIfTimedOut() {
        try {
            if (exit()) {
                throw new SocketTimeoutException("timeout");
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
