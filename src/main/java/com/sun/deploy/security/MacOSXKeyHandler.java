/*
 * Records the modifier mask of this JVM's key events and passes each change to registered
 * listeners. getInstance registers the single handler with the default Toolkit on its first call,
 * so no key event is seen before then. isKeyDown reads the last recorded mask from any thread.
 */
package com.sun.deploy.security;

import java.awt.AWTEvent;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.InputEvent;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tracks the modifier keys held down, as a mask of InputEvent's old constants (META_MASK, 4, is
 * the Command key), from this JVM's key events.
 */
public class MacOSXKeyHandler implements AWTEventListener {

    public interface Listener {
        void keyChanged(long modifierMask);
    }

    private static MacOSXKeyHandler instance;

    private final List<Listener> listeners = new CopyOnWriteArrayList<Listener>();
    private volatile long modifierMask;

    public static synchronized MacOSXKeyHandler getInstance() {
        if (instance == null) {
            instance = new MacOSXKeyHandler();
            Toolkit.getDefaultToolkit().addAWTEventListener(instance, AWTEvent.KEY_EVENT_MASK);
        }
        return instance;
    }

    /** True while every key of the mask is down. */
    public boolean isKeyDown(int keyMask) {
        // Every bit asked for must be down. With Shift (1) and Command (4) held, the mask is 5,
        // and isKeyDown(4) gives 5 & 4 = 4, which is true. A keyMask of 0 always gives true.
        return (modifierMask & keyMask) == keyMask;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public void eventDispatched(AWTEvent e) {
        long mask = ((InputEvent) e).getModifiers();
        // A key that leaves the modifiers unchanged, such as a letter, notifies nobody. The cast
        // holds because only KEY_EVENT_MASK was registered.
        if (mask == modifierMask) {
            return;
        }
        modifierMask = mask;
        // The copy-on-write list iterates over a snapshot, so a listener may add or remove
        // listeners while it is being called.
        for (Listener listener : listeners) {
            listener.keyChanged(mask);
        }
    }
}
