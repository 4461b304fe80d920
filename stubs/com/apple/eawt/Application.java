// Stand-in for the Mac's com.apple.eawt.Application: keeps the Dock icon image and tells on
// standard error what the Mac would be asked.
package com.apple.eawt;

import java.awt.Image;

public class Application {
    private static final Application INSTANCE = new Application();

    private Image dockIconImage;

    public static Application getApplication() {
        return INSTANCE;
    }

    public Image getDockIconImage() {
        return dockIconImage;
    }

    public void setDockIconImage(Image image) {
        dockIconImage = image;
        System.err.println("Application: set the Dock icon image " + image);
    }

    /**
     * This stub only prints. The Mac's Application asks the system to bring this application to
     * the front.
     */
    public void requestForeground(boolean allWindows) {
        System.err.println("Application: request the foreground, all windows " + allWindows);
    }
}
