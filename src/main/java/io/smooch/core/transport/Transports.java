/*
 * Keeps one empty Transport implementation and returns that same instance to every caller of
 * getDefault.
 */
package io.smooch.core.transport;

public final class Transports {

    private static final TransportManager.Transport DEFAULT = new TransportManager.Transport() {
    };

    private Transports() {
    }

    public static TransportManager.Transport getDefault() {
        return DEFAULT;
    }
}
