/*
 * Adds the layer context id to the applet id in the message text.
 */
package sun.plugin2.message;

/** Tells the browser side the remote layer context that the applet draws into. */
public class RemoteCAContextIdMessage extends AppletMessage {
    private final int contextID;

    public RemoteCAContextIdMessage(Object conversation, int appletID, int contextID) {
        super(conversation, appletID);
        this.contextID = contextID;
    }

    protected String otherFields() {
        // For example, applet 1 with context 2 prints "RemoteCAContextIdMessage appletID=1
        // contextID=2".
        return " contextID=" + contextID;
    }
}
