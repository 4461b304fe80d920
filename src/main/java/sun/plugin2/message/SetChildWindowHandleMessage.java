/*
 * Adds the native window handle, as a long, to the applet id in the message text.
 */
package sun.plugin2.message;

/** Tells the browser side the shared window that shows the applet. */
public class SetChildWindowHandleMessage extends AppletMessage {
    private final long windowHandle;

    public SetChildWindowHandleMessage(Object conversation, int appletID, long windowHandle) {
        super(conversation, appletID);
        this.windowHandle = windowHandle;
    }

    protected String otherFields() {
        // Any long value, including one above the int range, is printed in decimal after
        // "windowHandle=".
        return " windowHandle=" + windowHandle;
    }
}
