/*
 * Builds the applet frame on the event thread, adds the applet, sizes and shows the frame, then
 * starts the applet. Everything runs inside one invokeAndWait, so main returns only after the
 * applet has started or creation has failed.
 */
package sun.plugin2.main.client;

import java.awt.EventQueue;
import java.lang.reflect.InvocationTargetException;

import javax.swing.JFrame;

import sun.plugin2.applet.Plugin2Manager;
import sun.plugin2.message.Pipe;

/**
 * Starts the client for one applet, shown in a PluginEmbeddedFrame. The messages to the browser
 * side go to standard output.
 */
public class ClientMain {
    public static void main(final String[] args) throws Throwable {
        // With fewer than three arguments the process exits with status 2. The fourth argument is
        // optional.
        if (args.length < 3) {
            System.err.println("usage: ClientMain APPLET_CLASS WIDTH HEIGHT [REMOTE_LAYER_CLASS]");
            System.exit(2);
        }
        try {
            EventQueue.invokeAndWait(new Runnable() {
                public void run() {
                    Plugin2Manager manager = new Plugin2Manager(args[0]);
                    PluginEmbeddedFrame frame = new PluginEmbeddedFrame(manager, 0, false, null,
                        new Pipe(System.out), 1, args.length > 3 ? args[3] : null);
                    // Off a Mac only a frame that draws its own title bar may be see-through, as
                    // the detach bar made later must be; this frame stays bare.
                    JFrame.setDefaultLookAndFeelDecorated(true);
                    try {
                        // The wrapped exception leaves invokeAndWait as the cause of an
                        // InvocationTargetException; the catch below unwraps it.
                        frame.add(manager.createApplet());
                    } catch (ReflectiveOperationException e) {
                        throw new RuntimeException(e);
                    }
                    // A width or height that is not a number throws NumberFormatException, which
                    // leaves main the same way.
                    frame.setSize(Integer.parseInt(args[1]), Integer.parseInt(args[2]));
                    frame.setVisible(true);
                    // The frame is shown before init and start, so the applet already has its 300
                    // by 200 size, or whatever was asked, when they run.
                    manager.startApplet();
                }
            });
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }
}
