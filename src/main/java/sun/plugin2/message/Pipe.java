/*
 * Writes each message's text, UTF-8 encoded, to the stream given.
 */
package sun.plugin2.message;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The client's end of the message pipe to the browser side. Each message goes out as one line:
 * its type name and its fields.
 */
public class Pipe {
    private final OutputStream out;

    public Pipe(OutputStream out) {
        this.out = out;
    }

    /**
     * Being synchronized, lines sent from different threads never interleave. The flush after each
     * line hands it over at once.
     */
    public synchronized void send(AppletMessage message) throws IOException {
        out.write((message + "\n").getBytes("UTF-8"));
        out.flush();
    }
}
