/*
 * Drives ClientMain end to end in this JVM. start runs main and finds the applet frame, hover
 * activates the frame and puts the real pointer near its bottom edge, and command dispatches a
 * synthetic Command press or release. From these steps the tests check the applet's size and life,
 * when the detach bar is shown and hidden, and how dragging and closing the bar detaches and ends
 * the applet.
 */
package sun.plugin2.main.client;

import static org.junit.Assert.*;

import java.awt.*;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

import pkg.sub.Clock;

/** The jobs that run from the start: showing the applet, the detach bar and detaching. */
public class ClientMainTest {
    static {
        // MouseEvent's first initialization takes the AWT lock; done later on the event thread it
        // can deadlock with the X11 toolkit thread that holds that lock for the pointer's entry.
        try {
            Class.forName("java.awt.event.MouseEvent");
        } catch (ClassNotFoundException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    private PluginEmbeddedFrame frame;

    @After
    public void disposeAll() throws Exception {
        // Releasing Command first means the next test does not begin with the modifier down.
        // Resetting the decoration flag undoes what ClientMain set.
        command(false);
        JFrame.setDefaultLookAndFeelDecorated(false);
        EventQueue.invokeAndWait(() -> { for (Frame f : Frame.getFrames()) f.dispose(); });
    }

    private Clock start(Class<?> appletClass) throws Throwable {
        ClientMain.main(new String[] {appletClass.getName(), "300", "200"});
        for (Frame f : Frame.getFrames()) {
            // Frame.getFrames still lists frames disposed by earlier tests, so only the frame that
            // is showing is taken.
            if (f instanceof PluginEmbeddedFrame && f.isShowing()) frame = (PluginEmbeddedFrame) f;
        }
        // A fixed place keeps the numbers below fixed: the frame covers x 100 to 400 and y 100 to
        // 300.
        EventQueue.invokeAndWait(() -> frame.setLocation(100, 100));
        // ClientMain added the applet with frame.add, which on this frame puts it in the content
        // pane.
        return (Clock) frame.getContentPane().getComponent(0);
    }

    static void waitFor(String what, java.util.function.BooleanSupplier condition) throws Exception {
        // The condition is checked before each 20 ms sleep, so a condition already true returns at
        // once. The wait fails after 10 seconds with the label given.
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
        }
    }

    /** Activates the frame and puts the pointer over its bottom edge. */
    private void hover() throws Exception {
        EventQueue.invokeAndWait(() -> { frame.toFront(); frame.requestFocus(); });
        // Activation arrives asynchronously after the request, so the test waits for it before
        // moving the pointer.
        waitFor("an active frame", frame::isActive);
        // The point (250, 295) is the frame's horizontal middle (100 + 150) and 5 pixels above its
        // bottom edge at 300.
        new Robot().mouseMove(250, 295);
    }

    private void command(boolean down) throws Exception {
        // The press carries META_MASK (4) and the release 0, so the recorded modifier mask goes to
        // 4 and back to 0.
        EventQueue.invokeAndWait(() -> frame.dispatchEvent(new KeyEvent(frame,
            down ? KeyEvent.KEY_PRESSED : KeyEvent.KEY_RELEASED, System.currentTimeMillis(),
            down ? InputEvent.META_MASK : 0, KeyEvent.VK_META, KeyEvent.CHAR_UNDEFINED)));
    }

    private JFrame bar() {
        for (Frame f : Frame.getFrames()) {
            // Any visible frame besides the applet frame is taken to be the bar. The cast expects
            // a JFrame.
            if (f != frame && f.isVisible()) return (JFrame) f;
        }
        return null;
    }

    @Test
    public void startShowsTheAppletAtItsSize() throws Throwable {
        Clock clock = start(Clock.class);
        assertTrue(frame.isShowing());
        // A size equal to the frame's 300 by 200 shows that the applet fills the frame.
        assertEquals(new Dimension(300, 200), clock.getSize());
        assertEquals("init start ", clock.life.toString());
    }

    @Test
    public void commandOverTheAppletShowsTheDetachBar() throws Throwable {
        start(Clock.class);
        hover();
        command(true);
        waitFor("the bar", () -> bar() != null);
        // The bar surrounds the frame: 1 pixel wider on each side (99 to 401), starting 16 pixels
        // above it (84), and reaching 1 pixel below it (84 + 217 = 301).
        assertEquals(new Rectangle(99, 84, 302, 217), bar().getBounds());
        // The applet's class name, pkg.sub.Clock, is expected with its package dropped.
        assertEquals("Clock", bar().getTitle());
        Thread.sleep(300);
        assertNotNull("the hide timer keeps the bar", bar());
        command(false);
        waitFor("the bar to hide", () -> bar() == null);

        // A second applet is started within the same test; the @After method still runs at the
        // end.
        disposeAll();
        start(Clock.Dragging.class);
        hover();
        command(true);
        // A bar that should never appear gives nothing to poll for, so the test sleeps a fixed
        // time instead.
        Thread.sleep(500);
        assertNull("an applet that drags itself gets no bar", bar());
    }

    @Test
    public void draggingTheBarDetachesTheApplet() throws Throwable {
        Clock clock = start(Clock.class);
        hover();
        command(true);
        waitFor("the bar", () -> bar() != null);
        JFrame bar = bar();
        // Runs the handler the bar keeps in its root pane, as the Mac's AWT would when the bar
        // starts to move. It returns only after the applet has moved into the bar.
        EventQueue.invokeAndWait((Runnable) bar.getRootPane().getClientProperty("apple.awt._windowWillMoveHandler"));
        assertSame(bar, SwingUtilities.getWindowAncestor(clock));
        // Once detached, the bar is the applet's 300 width by 200 plus 16 for its top strip.
        assertEquals(new Dimension(300, 216), bar.getSize());

        EventQueue.invokeAndWait(() -> bar.dispatchEvent(new WindowEvent(bar, WindowEvent.WINDOW_CLOSING)));
        // The close went through DragHelper's listener, which stopped and destroyed the applet and
        // then disposed the bar.
        assertEquals("init start stop destroy ", clock.life.toString());
        assertFalse(bar.isDisplayable());
        command(false);
        hover();
        command(true);
        waitFor("a new bar", () -> bar() != null);
        // The disposed bar is not reused; Command over the frame makes a new one.
        assertNotSame(bar, bar());
        command(false);
        waitFor("the new bar to hide", () -> bar() == null);
    }
}
