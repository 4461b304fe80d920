// Stand-in for the Mac's apple.awt.SharedWindowProvider: tells on standard error what the Mac
// would be asked.
package apple.awt;

public class SharedWindowProvider {
    /** Shares the window with the browser process. */
    public static void shareWindowHandle(long windowHandle) {
        System.err.println("SharedWindowProvider: share window " + windowHandle);
    }
}
