// Stand-in for the Mac's apple.awt.CALayerProvider: numbers the remote layer contexts and tells
// on standard error what the Mac would be asked.
package apple.awt;

public class CALayerProvider {
    private static int lastContextId;

    private final int contextId;

    private CALayerProvider(int contextId) {
        this.contextId = contextId;
    }

    /** A provider for the named remote layer class; an empty name names none, context id 0. */
    public static synchronized CALayerProvider createLayerProviderForName(String layerClassName) {
        int contextId = layerClassName.isEmpty() ? 0 : ++lastContextId;
        System.err.println("CALayerProvider: layer '" + layerClassName + "' has context " + contextId);
        return new CALayerProvider(contextId);
    }

    public int getContextId() {
        return contextId;
    }

    public void flush(long windowHandle) {
        System.err.println("CALayerProvider: flush context " + contextId + " into window " + windowHandle);
    }
}
