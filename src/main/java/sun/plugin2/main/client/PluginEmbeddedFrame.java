/*
 * Overlays a host window with an undecorated, fully transparent frame that carries an applet and
 * tells the other end of a pipe when its content changes. The constructor takes one of two paths:
 * with a remote layer class name it sends a CA context id and later flushes that layer, otherwise
 * it shares the native window handle once the window exists and later sends an update message.
 * Both paths send through the same one-shot flushTimer, which is started by a drawing-finished
 * hook and by a one-second periodic timer. Focus and activation are faked through flags set by the
 * synthesize calls. Key and mouse activity show or hide the detach title bar through a lazily
 * created DetachedAppletController.
 */
package sun.plugin2.main.client;

import apple.awt.CALayerProvider;
import apple.awt.CWindow;
import apple.awt.ProcessUI;
import apple.awt.SharedWindowAWT;
import apple.awt.SharedWindowProvider;

import com.apple.eawt.Application;
import com.sun.deploy.security.MacOSXKeyHandler;

import java.awt.AWTEvent;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.awt.event.WindowListener;
import java.awt.geom.Point2D;
import java.io.IOException;

import javax.swing.JFrame;
import javax.swing.JRootPane;
import javax.swing.Timer;

import sun.plugin2.applet.Plugin2Manager;
import sun.plugin2.message.MacOSXAppletDidUpdateContent;
import sun.plugin2.message.Pipe;
import sun.plugin2.message.RemoteCAContextIdMessage;
import sun.plugin2.message.SetChildWindowHandleMessage;

public class
    PluginEmbeddedFrame
    extends JFrame
    implements WindowFocusListener,
               WindowListener,
               MacOSXKeyHandler.Listener,
               AWTEventListener
{
    final Pipe      pipe;
    final int       appletID;

    // track fake focus status separately from real focus status
    boolean         focused           = true;
    /**
     * Setting this through synthesizeWindowActivation does not recompute the fake-active state by
     * itself; the new value takes effect the next time synthesizeFocusEvent calls
     * updateOverlayWindowActiveState.
     */
    boolean         parentWindowActive = true;

    /**
     * Created on first use with this frame as its parent window, so the detach title bar is placed
     * over and sized from this frame's bounds.
     */
    private DetachedAppletController detachedAppletController;
    private Plugin2Manager manager;

    /**
     * Assigned in both constructor branches. Its action stops the timer, so each start leads to a
     * single flush or update message about 35 ms later.
     */
    final Timer flushTimer;

    public PluginEmbeddedFrame(Plugin2Manager manager, long parentWindowHandle, boolean yeild, ModalityInterface mi,
                               Pipe pipe, int appletID, String remoteLayerClassName)
    {
        super();
        this.pipe      = pipe;
        this.appletID  = appletID;
        this.manager = manager;

        addWindowListener(this);
        addWindowFocusListener(this);
        setUndecorated(true);

        JRootPane rootPane = getRootPane();
        // Alpha 0.0 makes the frame itself fully transparent, and the two apple.awt properties
        // keep it from taking events or activation away from the host window.
        rootPane.putClientProperty("Window.shadow", Boolean.FALSE);
        rootPane.putClientProperty("Window.alpha", new Double(0.0));
        rootPane.putClientProperty("apple.awt._windowEventTransparent", Boolean.TRUE);
        rootPane.putClientProperty("apple.awt._windowSuppressActivation", Boolean.TRUE);

        if (remoteLayerClassName != null) {
            final CALayerProvider layerProvider = CALayerProvider.createLayerProviderForName(remoteLayerClassName);
            int rendererID = layerProvider.getContextId();
            // A context id of 0 is treated as a failed layer setup, and the constructor throws
            // instead of sending it.
            if (rendererID == 0) {
                throw new RuntimeException("Failed to initialize CA rendering.");
            }

            try {
                // Sent before flushTimer is ever started, so the other side has the context id
                // before any flush can happen.
                pipe.send(new RemoteCAContextIdMessage(null, appletID, rendererID));
            } catch (IOException e) {
                throw new RuntimeException(e);
            }

            // The handle is read at each flush: the native window exists only once the frame is
            // shown.
            flushTimer = new Timer(35, new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    layerProvider.flush(SharedWindowAWT.windowHandleFor(PluginEmbeddedFrame.this));
                    PluginEmbeddedFrame.this.flushTimer.stop();
                }
            });

        } else {
            // Share the window handle once the native window exists.
            // XXX We never remove this Runnable!
            rootPane.putClientProperty("apple.awt._windowDidInstantiateHandler", new Runnable() {
                public void run() {

                    // Runs only once the native window has been instantiated, which is why the
                    // handle is read here rather than in the constructor.
                    long windowHandle = SharedWindowAWT.windowHandleFor(PluginEmbeddedFrame.this);

                    // XXX we never delete the first shared window id!
                    SharedWindowProvider.shareWindowHandle(windowHandle);
                    try {
                        // An IOException is rethrown unchecked on whatever thread runs the
                        // handler, so a failed send surfaces there rather than in the constructor.
                        pipe.send(new SetChildWindowHandleMessage(null, appletID, windowHandle));
                    } catch (IOException ioe) {
                        throw new RuntimeException(ioe);
                    }
                }
            });
            flushTimer = new Timer(35, new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    try {
                        pipe.send(new MacOSXAppletDidUpdateContent(null, PluginEmbeddedFrame.this.appletID));
                    } catch (IOException ioe) {
                        throw new RuntimeException(ioe);
                    }
                    PluginEmbeddedFrame.this.flushTimer.stop();

                }
            });
        }

        // After each finished drawing pass this starts flushTimer, so content changes reach the
        // other side about 35 ms later.
        rootPane.putClientProperty("apple.awt._drawingDidFinishHook", new Runnable() {
                    public void run() {
                        PluginEmbeddedFrame.this.flushTimer.start();
                    }
                });

    }

    /**
     * Started in windowOpened and stopped in windowClosing. Each tick starts flushTimer, so an
     * update goes out about once a second even when nothing is drawn.
     */
    final Timer periodicTimer = new Timer(1000, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                PluginEmbeddedFrame.this.flushTimer.start();
            }
        });

    public void moveOverlayWindowTo(Point2D.Double location) {
        // The casts truncate toward zero, so a location of (10.7, -0.5) moves the frame to (10,
        // 0).
        setLocation((int)location.x, (int)location.y);
    }

    public void synthesizeWindowActivation(boolean active) {
        parentWindowActive = active;
    }

    public void synthesizeCGEvent(byte[] eventBytes) {
        // There appears to be no official way to access this API on a
        // JFrame, so go through the peer.
        CWindow nsWindow = (CWindow)getPeer();
        nsWindow.postSynthesizedEvent(eventBytes);
     }

    public void synthesizeFocusEvent(boolean active) {
        focused = active;
        updateOverlayWindowActiveState();
    }

    void updateOverlayWindowActiveState() {
        // Fake active only when both flags are true; for example, parentWindowActive true with
        // focused false gives FALSE and a FOCUS_LOST event.
        boolean nowActive = parentWindowActive && focused;
        getRootPane().putClientProperty("apple.awt._windowFakeActive", nowActive ? Boolean.TRUE : Boolean.FALSE);

        // Dispatch the matching focus event manually.
        FocusEvent fe = new FocusEvent(PluginEmbeddedFrame.this, nowActive ? FocusEvent.FOCUS_GAINED : FocusEvent.FOCUS_LOST );
        // Sent straight to this frame, since its real focus state does not follow the faked one.
        dispatchEvent(fe);
    }

    public void windowGainedFocus(WindowEvent e) {
    }

    public void windowLostFocus(WindowEvent e) {
    }

    public void windowActivated(WindowEvent e)
    {
    }

    public void windowOpened(WindowEvent e) {
        // Timers and listeners are registered here, once the window has opened; windowClosing
        // undoes each of them.
        periodicTimer.start();
        MacOSXKeyHandler.getInstance().addListener(this);
        Toolkit.getDefaultToolkit().addAWTEventListener(this, AWTEvent.KEY_EVENT_MASK | AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);
    }

    public void windowClosed(WindowEvent e) {
    }

    public void windowClosing(WindowEvent e) {
        periodicTimer.stop();
        flushTimer.stop();
        MacOSXKeyHandler.getInstance().removeListener(this);
        Toolkit.getDefaultToolkit().removeAWTEventListener(this);
    }

    public void windowDeactivated(WindowEvent event) {
        // Make sure that some other window is being activated. If not,
        // we don't want to change the dock icon.
        final Window opposite = event.getOppositeWindow();
        // With no opposite window, no other window of this application is being activated, so the
        // Dock icon is left alone.
        if (opposite == null)
            return;
        if ("###overrideRedirect###".equals(opposite.getName())) {
            return;
        }

        Application application = Application.getApplication();
        ProcessUI ui = ProcessUI.getInstance();
        // The icon is inflated only when it is not inflated already. Re-setting the current Dock
        // image refreshes it.
        if (!ui.isInflated()) {
            ui.inflateDockIcon();
            application.setDockIconImage(application.getDockIconImage());
        }
        application.requestForeground(false);
    }

    public void windowDeiconified(WindowEvent e)
    {
    }

    public void windowIconified(WindowEvent e)
    {
    }

    private void updateAppletDetachFrame() {
        // Show the detach title bar while the Command key is held down.
        if (MacOSXKeyHandler.getInstance().isKeyDown(InputEvent.META_MASK)) {
            // showFrame returns early unless the host is active, the mouse is over the applet area
            // and the applet has no drag method of its own. hideFrame does nothing once the applet
            // is detached, so both are cheap to call on every event.
            getDetachedAppletController().showFrame();
        } else {
            getDetachedAppletController().hideFrame();
        }
    }

    // For MacOSXKeyHandler.Listener, used to detect key changes outside of
    // the parent window.
    public void keyChanged(long modifierMask) {
        updateAppletDetachFrame();
    }

    // For AWTEventListener, used to detect key and mouse activity inside the
    // parent window.
    public void eventDispatched(final AWTEvent e) {
        // Key presses and releases catch Command-key changes while this window has events. Mouse
        // moves, enters and exits catch the pointer crossing the applet area, and all other events
        // are ignored.
        switch (e.getID()) {
            case KeyEvent.KEY_PRESSED:
            case KeyEvent.KEY_RELEASED:
            case MouseEvent.MOUSE_MOVED:
            case MouseEvent.MOUSE_ENTERED:
            case MouseEvent.MOUSE_EXITED:
                updateAppletDetachFrame();
                break;
            default:
                break;
        }
    }

    private DetachedAppletController getDetachedAppletController() {
        // Not synchronized; the shared controller is created on first use, both from key-handler
        // callbacks and from AWT event dispatch.
        if (detachedAppletController != null) return detachedAppletController;
        detachedAppletController = new DetachedAppletController(this, manager);
        return detachedAppletController;
    }
}
