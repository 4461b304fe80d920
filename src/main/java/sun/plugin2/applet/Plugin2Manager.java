/*
 * Holds the applet's class name and, once createApplet has run, the one applet instance. The calls
 * must come in order: createApplet, then startApplet, then stopApplet. Both of the later calls
 * need an applet and throw NullPointerException without one.
 */
package sun.plugin2.applet;

import java.applet.Applet;

/** Runs one applet, named by its class, through its life. */
public class Plugin2Manager {
    private final String appletClassName;
    private Applet applet;

    public Plugin2Manager(String appletClassName) {
        this.appletClassName = appletClassName;
    }

    /** Loads the applet's class and creates the applet. */
    public Applet createApplet() throws ReflectiveOperationException {
        // This uses the caller's class loader. asSubclass throws ClassCastException for a class
        // that is not an Applet, and newInstance needs a no-argument constructor.
        applet = Class.forName(appletClassName).asSubclass(Applet.class).newInstance();
        return applet;
    }

    public void startApplet() {
        // init always runs before start, which is the order an applet's life expects.
        applet.init();
        applet.start();
    }

    /** Stops and destroys the applet; from then on there is none. */
    public void stopApplet() {
        applet.stop();
        applet.destroy();
        applet = null;
    }

    /** The applet, or null while none exists. */
    public Applet getApplet() {
        return applet;
    }

    /** The applet's class name. */
    public String getName() {
        return appletClassName;
    }
}
