/*
 * Checks in a forked JVM how the applet frame handles deactivation. It reuses
 * PluginEmbeddedFrameTest's frame and captured standard error and feeds the frame's own window
 * listeners deactivation events naming another window. The test then counts what the stubs
 * printed.
 */
package sun.plugin2.main.client;

import static org.junit.Assert.assertEquals;
import static sun.plugin2.main.client.PluginEmbeddedFrameTest.count;

import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import javax.swing.JFrame;

import org.junit.Test;

/**
 * The Dock icon, in a JVM of its own (the pom forks one a test class): a frame of another test
 * deactivated by the AWT could inflate it first.
 */
public class DockIconTest {
    private final PluginEmbeddedFrameTest frames = new PluginEmbeddedFrameTest();

    /** Tells the frame's window listeners, as the AWT does, that the opposite window is activated. */
    private void deactivate(Window opposite) throws Exception {
        WindowEvent e = new WindowEvent(frames.frame, WindowEvent.WINDOW_DEACTIVATED, opposite, 0, 0);
        // The listeners are called directly on the event thread, so no real activation change
        // takes place.
        EventQueue.invokeAndWait(() -> { for (WindowListener l : frames.frame.getWindowListeners()) l.windowDeactivated(e); });
    }

    @Test
    public void anotherActiveWindowInflatesTheDockIconOnce() throws Exception {
        frames.catchStandardError();
        try {
            frames.frame(null);
            JFrame other = new JFrame();
            deactivate(other);
            deactivate(other);
            String err = frames.err.toString();
            // Two deactivations inflate the Dock icon only once, yet ask for the foreground both
            // times.
            assertEquals(1, count(err, "inflate the Dock icon"));
            assertEquals(2, count(err, "request the foreground"));

            other.setName("###overrideRedirect###");
            deactivate(other);
            // With this name on the opposite window, a deactivation prints nothing at all.
            assertEquals(err, frames.err.toString());
        } finally {
            frames.disposeAll();
        }
    }
}
