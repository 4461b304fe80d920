/*
 * Builds a PluginEmbeddedFrame directly, with the arguments ClientMain uses but with the pipe
 * writing into a buffer and standard error captured. The tests then run the Runnables the frame
 * keeps in its root pane's client properties, call its package-visible methods and read its
 * timers. They compare the message lines sent with the stub reports on standard error.
 */
package sun.plugin2.main.client;

import static org.junit.Assert.*;
import static sun.plugin2.main.client.ClientMainTest.waitFor;

import apple.awt.SharedWindowAWT;

import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.WindowEvent;
import java.awt.geom.Point2D;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import pkg.sub.Clock;
import sun.plugin2.applet.Plugin2Manager;
import sun.plugin2.message.Pipe;

/** The frame's jobs that the Mac's AWT or the browser side set going, made as the start makes it. */
public class PluginEmbeddedFrameTest {
    /**
     * Collects the message lines the frame sends through its pipe.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    /**
     * Collects what the stubs print on standard error; DockIconTest reads it too.
     */
    final ByteArrayOutputStream err = new ByteArrayOutputStream();
    private final PrintStream standardError = System.err;
    PluginEmbeddedFrame frame;

    @Before
    public void catchStandardError() {
        // Autoflush writes each println into the buffer as soon as it is printed.
        System.setErr(new PrintStream(err, true));
    }

    @After
    public void disposeAll() throws Exception {
        // Restores the standard error kept when this instance was made.
        System.setErr(standardError);
        EventQueue.invokeAndWait(() -> { for (Frame f : Frame.getFrames()) f.dispose(); });
    }

    void frame(String remoteLayerClassName) {
        // Only the manager is made; no applet is created or added here.
        frame = new PluginEmbeddedFrame(new Plugin2Manager(Clock.class.getName()), 0, false, null,
            new Pipe(out), 1, remoteLayerClassName);
    }

    private Runnable hook(String name) {
        // Gives null for a property the frame has not set, and running that null throws
        // NullPointerException.
        return (Runnable) frame.getRootPane().getClientProperty(name);
    }

    static int count(String text, String line) {
        // The limit -1 keeps trailing empty pieces, so occurrences at the end count.
        // count("a\nb\n", "\n") splits into "a", "b", "" and gives 3 - 1 = 2; without the limit it
        // would give 1. Pattern.quote makes every character of the line literal.
        return text.split(Pattern.quote(line), -1).length - 1;
    }

    @Test
    public void instantiatedWindowIsSharedAndItsHandleSent() throws Exception {
        frame(null);
        // pack makes the frame displayable, which the stub needs to give a non-zero handle.
        EventQueue.invokeAndWait(() -> { frame.pack(); hook("apple.awt._windowDidInstantiateHandler").run(); });
        long handle = SharedWindowAWT.windowHandleFor(frame);
        // The whole output must be this one line, so exactly one message was sent.
        assertEquals("SetChildWindowHandleMessage appletID=1 windowHandle=" + handle + "\n", out.toString());
        assertTrue(err.toString().contains("share window " + handle + "\n"));
    }

    @Test
    public void remoteLayerContextGoesFirstAndContextZeroFails() throws Exception {
        frame("MyLayer");
        // matches() requires the constructor to have sent this message and nothing else, and the
        // pattern excludes a context id of 0.
        Matcher sent = Pattern.compile("RemoteCAContextIdMessage appletID=1 contextID=([1-9]\\d*)\n").matcher(out.toString());
        assertTrue(out.toString(), sent.matches());
        assertTrue(err.toString().contains("layer 'MyLayer' has context " + sent.group(1) + "\n"));
        // The native window is made only after the constructor, when the frame is shown.
        EventQueue.invokeAndWait(() -> { frame.setVisible(true); hook("apple.awt._drawingDidFinishHook").run(); });
        String flushed = "flush context " + sent.group(1) + " into window " + SharedWindowAWT.windowHandleFor(frame) + "\n";
        // The flush arrives later rather than inside the hook, so the test polls for it.
        waitFor("a flush", () -> err.toString().contains(flushed));

        out.reset();
        try {
            // An empty class name makes the stub provider's context 0. The frame is expected to
            // throw on it before sending any message.
            frame("");
            fail();
        } catch (RuntimeException e) {
            assertEquals("Failed to initialize CA rendering.", e.getMessage());
        }
        assertEquals("", out.toString());
    }

    @Test
    public void drawingAndTheSecondTimerSendContentUpdatesUntilClosing() throws Exception {
        frame(null);
        Runnable drawn = hook("apple.awt._drawingDidFinishHook");
        // Two drawings in one event-thread turn must produce a single update message.
        EventQueue.invokeAndWait(() -> { drawn.run(); drawn.run(); });
        Thread.sleep(300);
        assertEquals("MacOSXAppletDidUpdateContent appletID=1\n", out.toString());

        out.reset();
        long opened = System.currentTimeMillis();
        EventQueue.invokeAndWait(() -> frame.setVisible(true));
        waitFor("two updates", () -> count(out.toString(), "MacOSXAppletDidUpdateContent appletID=1\n") >= 2);
        // The two updates after showing arrive no sooner than 1500 ms after the frame is shown.
        assertTrue(System.currentTimeMillis() - opened >= 1500);

        EventQueue.invokeAndWait(() -> {
            drawn.run();
            frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
        });
        // A drawing followed by a close in the same turn must leave neither timer running.
        assertFalse(frame.periodicTimer.isRunning());
        assertFalse(frame.flushTimer.isRunning());
    }

    @Test
    public void moveTruncatesTowardZero() throws Exception {
        frame(null);
        EventQueue.invokeAndWait(() -> frame.moveOverlayWindowTo(new Point2D.Double(10.7, -3.5)));
        // Each coordinate is cut toward zero: 10.7 gives 10 and -3.5 gives -3, where rounding down
        // would give -4.
        assertEquals(new Point(10, -3), frame.getLocation());
    }

    @Test
    public void fakeFocusNeedsAnActiveParentWindow() throws Exception {
        frame(null);
        EventQueue.invokeAndWait(() -> { frame.setVisible(true); frame.requestFocus(); });
        KeyboardFocusManager focus = KeyboardFocusManager.getCurrentKeyboardFocusManager();
        // Real focus is taken first, so the listener added next sees only the synthesized events.
        waitFor("the frame to own the focus", () -> focus.getFocusOwner() == frame);
        List<Integer> events = new ArrayList<>();
        // Added after the real FOCUS_GAINED has reached the frame's listeners.
        EventQueue.invokeAndWait(() -> frame.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent e) { events.add(e.getID()); }
            public void focusLost(FocusEvent e) { events.add(e.getID()); }
        }));
        EventQueue.invokeAndWait(() -> {
            frame.synthesizeWindowActivation(false);
            frame.synthesizeFocusEvent(true);
        });
        // With the window synthesized as inactive, a synthesized focus gain comes out as
        // FOCUS_LOST.
        assertEquals(Arrays.asList(FocusEvent.FOCUS_LOST), events);
        assertEquals(Boolean.FALSE, frame.getRootPane().getClientProperty("apple.awt._windowFakeActive"));

        events.clear();
        EventQueue.invokeAndWait(() -> {
            frame.synthesizeWindowActivation(true);
            frame.synthesizeFocusEvent(true);
        });
        // After the window is synthesized as active, the same call gives FOCUS_GAINED and sets the
        // fake-active property to TRUE.
        assertEquals(Arrays.asList(FocusEvent.FOCUS_GAINED), events);
        assertEquals(Boolean.TRUE, frame.getRootPane().getClientProperty("apple.awt._windowFakeActive"));
    }
}
