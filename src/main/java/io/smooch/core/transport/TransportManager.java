package io.smooch.core.transport;

public final class TransportManager {

    private TransportManager() {
    }

    /**
     * How a conversation monitor reaches the server.
     */
    public interface Transport {
    }
}
