/*
 * Base for messages sent to the browser side. Each message's text is built in toString from the
 * subclass's simple name, the applet id and the fields that otherFields adds.
 */
package sun.plugin2.message;

/**
 * A message to the browser side about one applet. The conversation is the one a reply would
 * belong to; these messages expect none.
 */
public abstract class AppletMessage {
    private final int appletID;

    protected AppletMessage(Object conversation, int appletID) {
        this.appletID = appletID;
    }

    /** The fields after the applet id, each with a leading space. */
    protected String otherFields() {
        return "";
    }

    public String toString() {
        // For example, with context 3 the text is "RemoteCAContextIdMessage appletID=1
        // contextID=3".
        return getClass().getSimpleName() + " appletID=" + appletID + otherFields();
    }
}
