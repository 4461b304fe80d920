package sun.plugin2.main.client;

/** Handed to PluginEmbeddedFrame by its maker; the frame calls nothing on it. */
public interface ModalityInterface {
}
