package app.http2;

import java.io.IOException;

import tasks.Task;

public final class WindowUpdateTask extends Task {
    public final Http2Connection connection;
    public final long windowSizeIncrement;
    public final int streamId;

    public WindowUpdateTask(String name, Http2Connection connection, int streamId, long windowSizeIncrement) {
        super(name, true);
        this.connection = connection;
        this.streamId = streamId;
        this.windowSizeIncrement = windowSizeIncrement;
    }

    /**
     * Writes one window update for streamId. A write IOException fails the whole connection rather
     * than escaping the task. The result is -1 in both cases.
     */
    @Override
    public long runOnce() {
        Http2Connection connection = this.connection;
        try {
            Http2Writer writer = connection.writer;
            writer.windowUpdate(this.streamId, this.windowSizeIncrement);
        } catch (IOException e) {
            connection.failConnection(e);
        }
        return -1L;
    }
}
