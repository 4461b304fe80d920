package sun.plugin2.main.client;

import apple.awt.ProcessUI;

import com.apple.eawt.Application;
import com.sun.deploy.security.MacOSXKeyHandler;

import java.applet.Applet;
import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Insets;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JRootPane;
import javax.swing.Timer;

import sun.plugin2.applet.DragHelper;
import sun.plugin2.applet.Plugin2Manager;

/*
 * Hosts a JFrame containing a title bar
 * that can be used to detach the applet
 * when running on OS X.
 */
class DetachedAppletController {

    /**
     * Height of the detach title bar. The inside-mouse test, the title bar placement and the
     * detached frame size all add or subtract this same amount, so they have to change together.
     */
    private final static int TITLE_BAR_SIZE = 16;

    private JFrame            frame;
    private final Window      parentWindow;
    private final Plugin2Manager manager;

    /**
     * Caches the reflection result, and null means not checked yet. It is set only once an applet
     * exists and is never cleared afterwards.
     */
    private Boolean appletHasDragMethod;

    private Timer hideTimer;

    private Container oldContentPane;

    /**
     * A single static panel shared by every controller. Its insets also set how far the title bar
     * frame sticks out past the applet window.
     */
    private static final TransparentPanel TRANSPARENT_PANEL = new TransparentPanel();
    private static final Color TRANSPARENT = new Color(0, 0, 0, 0);

    DetachedAppletController(Window parentWindow, Plugin2Manager manager) {
        this.parentWindow = parentWindow;
        this.manager = manager;
    }

    /**
     * Builds the frame and its client properties once. Later calls reuse it until windowClosed
     * drops the reference.
     */
    private synchronized void createFrameIfNeeded() {
        if (frame != null) {
            return;
        }

        frame = new JFrame();
        // Keeps the frame's own content pane so detachApplet can restore it and put the applet
        // into it. Kept here, once a frame, since showFrame puts the panel in its place.
        oldContentPane = frame.getContentPane();
        JRootPane root = frame.getRootPane();

        // Use a small title bar so that it has minimal effect on applet layout
        root.putClientProperty("Window.style", "small");

        // Don't hide the title bar when the application is deactivated
        root.putClientProperty("Window.hidesOnDeactivate", Boolean.FALSE);

        // Let the title bar shrink down to 16x16
        root.putClientProperty("Window.minimumSize", new Dimension(16, 16));

        // Don't allow the window to be dragged by the background, must be dragged by titlebar
        root.putClientProperty("apple.awt.draggableWindowBackground", Boolean.FALSE);

        // Clearing the field lets the next createFrameIfNeeded build a fresh frame after the
        // detached window is closed.
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosed(WindowEvent e) {
                if (frame != null) {
                    frame.dispose();
                    frame = null;
                }
            }
        });

        frame.setResizable(false);
        frame.setAlwaysOnTop(true);

        // The title bar has no button, so starting to drag it is what detaches the applet.
        Runnable windowWillMoveHandler = new Runnable() {
            public void run() {
                detachApplet();
            }
        };
        frame.getRootPane().putClientProperty("apple.awt._windowWillMoveHandler", windowWillMoveHandler);
    }

    /**
     * A hidden parent window counts as outside, and getLocationOnScreen would throw for it anyway.
     */
    private boolean isMouseInsideApplet() {
        if (!parentWindow.isShowing()) {
            return false;
        }

        // Titlebar is added on the outside of the applet, so include this in the inside bounds
        // calculation.
        Point upperLeft = parentWindow.getLocationOnScreen();
        // The top edge moves up and the height grows by the same amount. A window at y=100 with
        // height 200 gives an area from y=84 up to but not including y=300.
        upperLeft.y -= DetachedAppletController.TITLE_BAR_SIZE;
        Dimension insideSize = parentWindow.getSize();
        insideSize.height += DetachedAppletController.TITLE_BAR_SIZE;
        Rectangle screenInside = new Rectangle(upperLeft, insideSize);
        return screenInside.contains(MouseInfo.getPointerInfo().getLocation());

    }

    /**
     * True only if the applet's class has a public isAppletDragStart(MouseEvent) method, inherited
     * ones included. Such applets never get the title bar. A null applet returns false without
     * caching, so the check runs again later.
     */
    boolean appletImplementsDragging() {
        if (appletHasDragMethod != null) {
            return appletHasDragMethod;
        }

        try {
            Applet applet = manager.getApplet();
            if (applet == null) {
                return false;
            }
            Class klass = applet.getClass();
            klass.getMethod("isAppletDragStart", MouseEvent.class);
            // If that doesn't throw, the dragging method is implemented.
            appletHasDragMethod = Boolean.TRUE;
        } catch (SecurityException e) {
            // If we can't call this method guess that the dragging is not
            // implemented. In the case of the security exception we
            // just guess wrong and the applet dragging won't work.
            appletHasDragMethod = Boolean.FALSE;
            return false;
        } catch (NoSuchMethodException e) {
            // If exception thrown guess that the dragging is not implemented,
            // no drag ability in this case.
            appletHasDragMethod = Boolean.FALSE;
            return false;
        }
        return true;
    }

    /**
     * Content pane used while the title bar is only hovering. It clears its area to fully
     * transparent, so only the title bar and a thin border show over the applet.
     */
    static class TransparentPanel extends JComponent {
        final Color HALF_GRAY = new Color(.5f, .5f, .5f, .5f);
        static final int FRAMEWIDTH = 1;

        public void paintComponent(Graphics g) {
            if (!(g instanceof Graphics2D)) return;

            Graphics2D g2d = (Graphics2D)g;

            // fill with transparent
            Composite orig = g2d.getComposite();
            // Src replaces the destination alpha. With the default SrcOver, a zero-alpha fill
            // would leave the old pixels unchanged.
            g2d.setComposite(AlphaComposite.Src);
            Color origColor = g2d.getColor();
            g2d.setColor(TRANSPARENT);

            Dimension sz = getSize();
            g2d.fillRect(0, 0, sz.width, sz.height);
            // Restores composite and color because the same Graphics goes on to paint the border
            // and children.
            g2d.setColor(origColor);
            g2d.setComposite(orig);
        }

        public void paintBorder(Graphics g) {
            if (!(g instanceof Graphics2D)) return;
            Graphics2D g2d = (Graphics2D)g;

            // draw a border on the right, bottom and left sides
            Color origColor = g2d.getColor();
            g2d.setColor(HALF_GRAY);
            Stroke origStroke = g2d.getStroke();
            g2d.setStroke(new BasicStroke(FRAMEWIDTH));
            // Lines are one pixel wide to match the insets below. The top is left open for the
            // title bar.
            Dimension sz = getSize();

            // Right
            g2d.drawLine(sz.width-FRAMEWIDTH, 0, sz.width-FRAMEWIDTH, sz.height - 1);

            // Bottom
            g2d.drawLine(FRAMEWIDTH, sz.height - 1, sz.width-1 - FRAMEWIDTH, sz.height - 1);

            // Left
            g2d.drawLine(0, 0, 0, sz.height - 1);

            g2d.setColor(origColor);
            g2d.setStroke(origStroke);
        }

        /**
         * The top inset is zero because the title bar sits there. These insets widen the frame in
         * positionDetachTitleBar.
         */
        public Insets getInsets() {
            return new Insets(0, FRAMEWIDTH, FRAMEWIDTH, FRAMEWIDTH);
        }
    }

    /**
     * Detached means the frame's content pane holds the applet. TRANSPARENT_PANEL has no children,
     * so a hovering bar reads as not detached.
     */
    private boolean frameContainsApplet() {
        return frame.getContentPane().getComponentCount() > 0;
    }

    /**
     * At most one timer runs; a new one is created on each restart after a stop.
     */
    private void startHideTimer() {
        if (hideTimer != null && hideTimer.isRunning()) {
            return;
        }

        hideTimer = new Timer(100, new HideTitleBarMonitor());
        hideTimer.start();
    }

    private void stopHideTimer() {
        if (hideTimer == null || !hideTimer.isRunning()) {
            return;
        }

        hideTimer.stop();
    }

    // Position the titlebar covering the top of the
    // applet, outset by the panel's border insets, but
    // clipped to the screen if the top of the applet is
    // off screen.
    private void positionDetachTitleBar() {
        // Applet at (200,300), size 400x250, insets (0,1,1,1) gives a frame at (199,284) sized
        // 402x267.
        Rectangle bounds = parentWindow.getBounds();
        Insets insets = TRANSPARENT_PANEL.getInsets();

        final Rectangle fullFrameBounds = new Rectangle (
            bounds.x - insets.left,
            bounds.y - (DetachedAppletController.TITLE_BAR_SIZE + insets.top),
            parentWindow.getWidth() + insets.left + insets.right,
            parentWindow.getHeight() + DetachedAppletController.TITLE_BAR_SIZE + insets.top + insets.bottom
        );

        GraphicsConfiguration config = parentWindow.getGraphicsConfiguration();

        Rectangle screenBounds = config.getBounds();

        // Tests the applet window's own bounds, not the outset frame bounds.
        if (screenBounds.contains(bounds)) {
            // The frame will fit without truncation
            frame.setBounds(fullFrameBounds);
            setFrameTitle(frame);
        } else {
            // Set size to intersection with screen and clear the title.

            int x = bounds.x - insets.left;
            int y = bounds.y - (DetachedAppletController.TITLE_BAR_SIZE + insets.top);

            // First only the title-bar strip, clipped to the screen. An applet at x=1300 with
            // width 400 on a 1440-wide screen gives a strip from x=1299 that is 141 wide.
            Rectangle onScreenBounds = screenBounds.intersection(
                new Rectangle(x, y, parentWindow.getWidth() + insets.left + insets.right, DetachedAppletController.TITLE_BAR_SIZE)
            );

            frame.setBounds(onScreenBounds);
            frame.setTitle("");

            // Update to full bounds and restore the title later on the EDT.
            EventQueue.invokeLater(new Runnable() {
                    public void run() {
                        frame.setBounds(fullFrameBounds);
                        setFrameTitle(frame);
                    }
                });
        }
    }

    // Monitors whether the frame should be hidden.
    class HideTitleBarMonitor implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            // Keeps the bar while the mouse is in the area including the strip above the applet
            // and the Command key is down. Otherwise the first tick hides it.
            if (isMouseInsideApplet() && MacOSXKeyHandler.getInstance().isKeyDown(InputEvent.META_MASK)) {
                return;
            }

            hideFrame();
        }
    }

    /**
     * Shows the bar only if the parent window is active, the applet has no drag method of its own
     * and the mouse is inside.
     */
    void showFrame() {

        if (!parentWindow.isActive() ||
            appletImplementsDragging() ||
            !isMouseInsideApplet()) {
            return;
        }

        createFrameIfNeeded();

        if (frameContainsApplet()) {
            // Never show frame if the applet was detached
            return;
        }

        if (frame.isActive()) {
            // Frame is currently active, it would have been visible
            return;
        }

        JRootPane rootPane = frame.getRootPane();

        // No drop shadow
        rootPane.putClientProperty("Window.shadow", Boolean.FALSE);

        // Make the window not minimizable, and not closable.
        rootPane.putClientProperty("Window.minimizable", Boolean.FALSE);
        rootPane.putClientProperty("Window.closeable", Boolean.FALSE);

        // Fake active to keep the title bar "active"
        rootPane.putClientProperty("apple.awt._windowFakeActive", Boolean.TRUE);

        // Enable window fading
        rootPane.putClientProperty("apple.awt._windowFadeIn", new Integer(150));
        rootPane.putClientProperty("apple.awt._windowFadeOut", new Integer(150));
        rootPane.putClientProperty("apple.awt._windowFadeDelegate", rootPane);

        // A zero-alpha background lets the applet show through wherever the panel does not paint.
        frame.setBackground(TRANSPARENT);
        frame.setContentPane(TRANSPARENT_PANEL);

        // Set to not focusable so that the applet doesn't lose
        // focus when the window opens.
        frame.setFocusableWindowState(false);

        // Needs the transparent panel installed first, and runs before setVisible so the frame
        // appears in place.
        positionDetachTitleBar();

        frame.setVisible(true);

        startHideTimer();
    }

    /**
     * Does nothing once the applet is detached, so the detached window stays visible.
     */
    void hideFrame() {
        if (frame == null || frameContainsApplet()) {
            return;
        }

        stopHideTimer();

        frame.setVisible(false);
    }

    /**
     * Keeps the text after the last dot: "pkg.sub.Clock" becomes "Clock". A name with no dot, or
     * only a leading dot, is kept whole.
     */
    private void setFrameTitle(Frame frame) {
        String appTitle = manager.getName();
        int sep = appTitle.lastIndexOf(".");

        if (sep > 0) {
            appTitle = appTitle.substring(sep + 1);
        }

        // The title will be truncated to fit inside the frame, so don't
        // need to check the applet width.
        frame.setTitle(appTitle);
    }

    /**
     * Reached from the window-will-move handler. It acts only while the frame holds no applet, and
     * only if the applet exists.
     */
    private void detachApplet() {
        if (frame == null || frameContainsApplet()) {
            return;
        }

        Applet applet = manager.getApplet();

        if (applet == null) {
            return;
        }

        // Polling stops so the hide monitor no longer acts on the frame that becomes the applet's
        // window.
        stopHideTimer();

        // Move the applet into the frame's content pane.
        frame.setBackground(Color.WHITE);
        // Restores the original content pane before adding. JFrame.add puts the applet there,
        // which makes frameContainsApplet true from now on.
        frame.setContentPane(oldContentPane);

        frame.add(applet, BorderLayout.CENTER);

        applet.setLocation(0, 0);
        Dimension appletSize = applet.getSize();
        // The frame includes the title bar, so a 400x250 applet gives a 400x266 frame.
        appletSize.height += DetachedAppletController.TITLE_BAR_SIZE;
        frame.setSize(appletSize);

        frame.setResizable(false);

        frame.setAlwaysOnTop(false);

        // Allow the detached window to be focused.
        frame.setFocusableWindowState(true);
        JRootPane rootPane = frame.getRootPane();

        // Re-enable the drop shadow for the frame
        rootPane.putClientProperty("Window.shadow", Boolean.TRUE);

        // Allow the window to be minimized, and closed.
        rootPane.putClientProperty("Window.minimizable", Boolean.TRUE);
        rootPane.putClientProperty("Window.closeable", Boolean.TRUE);

        // Disable window fading
        rootPane.putClientProperty("apple.awt._windowFadeIn", null);
        rootPane.putClientProperty("apple.awt._windowFadeOut", null);
        rootPane.putClientProperty("apple.awt._windowFadeDelegate", null);

        DragHelper.getInstance().makeDisconnected(manager, frame);

        // The listener removes itself, so fake-active is cleared only on the first move.
        frame.addComponentListener(new ComponentAdapter() {
            public void componentMoved(ComponentEvent e) {
                // stop faking active status once the frame has moved
                rootPane.putClientProperty("apple.awt._windowFakeActive", null);
                frame.removeComponentListener(this); }
        });

        // The Dock icon refresh is deferred to the event dispatch thread.
        EventQueue.invokeLater(new Runnable() {
                public void run() {
                    // Refresh the Dock icon
                    Application app = Application.getApplication();
                    app.setDockIconImage(app.getDockIconImage());
                    ProcessUI.getInstance().inflateDockIcon();
                }
            });
    }
}
