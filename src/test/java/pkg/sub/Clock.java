/*
 * Test applet that appends each life-cycle call to a public buffer the tests compare.
 */
package pkg.sub;

import java.applet.Applet;
import java.awt.event.MouseEvent;

/** A test applet that notes its life. */
public class Clock extends Applet {
    /**
     * After a full life it reads "init start stop destroy ".
     */
    public final StringBuffer life = new StringBuffer();

    public void init() { life.append("init "); }
    public void start() { life.append("start "); }
    public void stop() { life.append("stop "); }
    public void destroy() { life.append("destroy "); }

    /** An applet that drags itself. */
    public static class Dragging extends Clock {
        /**
         * Answers true for every mouse event. The tests expect no detach bar for this class.
         */
        public boolean isAppletDragStart(MouseEvent e) { return true; }
    }
}
