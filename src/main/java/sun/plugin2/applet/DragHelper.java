/*
 * Ties the close of an applet's own frame to the end of the applet's life.
 */
package sun.plugin2.applet;

import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/** Hands an applet that was dragged off the page over to a window of its own. */
public class DragHelper {
    private static final DragHelper INSTANCE = new DragHelper();

    public static DragHelper getInstance() {
        return INSTANCE;
    }

    /**
     * From now on the applet lives in the frame, apart from the page: closing the frame stops and
     * destroys the applet and disposes the frame.
     */
    public void makeDisconnected(final Plugin2Manager manager, final Frame frame) {
        // The applet is stopped and destroyed before the frame is disposed. Because stopApplet
        // clears the manager's applet, a later getApplet gives null.
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                manager.stopApplet();
                frame.dispose();
            }
        });
    }
}
