// Stand-in for the Mac's apple.awt.ProcessUI: remembers whether the Dock icon was inflated and
// tells on standard error what the Mac would be asked.
package apple.awt;

public class ProcessUI {
    private static final ProcessUI INSTANCE = new ProcessUI();

    private boolean inflated;

    public static ProcessUI getInstance() {
        return INSTANCE;
    }

    public boolean isInflated() {
        return inflated;
    }

    public void inflateDockIcon() {
        inflated = true;
        System.err.println("ProcessUI: inflate the Dock icon");
    }
}
