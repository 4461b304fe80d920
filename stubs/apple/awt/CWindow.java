// Stand-in for the Mac's window peer, apple.awt.CWindow. Off a Mac no window has this peer.
package apple.awt;

public class CWindow {
    public void postSynthesizedEvent(byte[] eventBytes) {
        System.err.println("CWindow: post a synthesized event of " + eventBytes.length + " bytes");
    }
}
