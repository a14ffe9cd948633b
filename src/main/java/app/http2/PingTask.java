package app.http2;

import java.io.IOException;

import tasks.Task;

public final class PingTask extends Task {
    public final Http2Connection connection;
    public final int payload1;
    public final int payload2;

    public PingTask(String name, Http2Connection connection, int payload1, int payload2) {
        super(name, true);
        this.connection = connection;
        this.payload1 = payload1;
        this.payload2 = payload2;
    }

    /**
     * Sends one ping carrying both payload words. An IOException fails the whole connection
     * instead of propagating. The result is -1 either way.
     */
    @Override
    public long runOnce() {
        Http2Connection connection = this.connection;
        int payload1 = this.payload1;
        int payload2 = this.payload2;
        // Throws NullPointerException early if connection is null.
        connection.getClass();
        try {
            Http2Writer writer = connection.writer;
            writer.ping(true, payload1, payload2);
        } catch (IOException e) {
            connection.failConnection(e);
        }
        return -1L;
    }
}
