// Stand-in for the Mac's apple.awt.SharedWindowAWT, which the Mac's AWT provides: it only
// numbers windows and tells on standard error what the Mac would be asked.
package apple.awt;

import java.awt.Window;

public class SharedWindowAWT {
    /**
     * A non-zero number standing for the window's native handle, the same for the same window; 0
     * while the window has no native window yet.
     */
    public static long windowHandleFor(Window window) {
        long handle = window.isDisplayable() ? (1L << 32) | (System.identityHashCode(window) & 0xffffffffL) : 0;
        System.err.println("SharedWindowAWT: handle " + handle + " for window " + window.getName());
        return handle;
    }
}
