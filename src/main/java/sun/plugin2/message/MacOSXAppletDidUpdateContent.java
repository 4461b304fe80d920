/*
 * Carries only the applet id, so for applet 1 it prints "MacOSXAppletDidUpdateContent appletID=1".
 */
package sun.plugin2.message;

/** Tells the browser side that the applet's window has new content to show. */
public class MacOSXAppletDidUpdateContent extends AppletMessage {
    public MacOSXAppletDidUpdateContent(Object conversation, int appletID) {
        super(conversation, appletID);
    }
}
