/*
 * Holds, from construction on, everything needed to watch one conversation: the transport, the
 * app, user and conversation ids, client and session credentials, the SDK version, the host and
 * the HTTP client. It also holds a delegate for events and the retry and polling settings. Every
 * field is final and set only in the constructor, and Delegate declares no methods.
 */
package io.smooch.core.monitor;

import io.smooch.core.transport.TransportManager;

/**
 * Watches one conversation of an app user over a transport; built by ConversationMonitorBuilder.
 */
public class ConversationMonitor {

    /**
     * Receives the monitor's events.
     */
    public interface Delegate {
    }

    private final TransportManager.Transport transport;
    private final String appId;
    private final String appUserId;
    private final String conversation;
    private final String clientId;
    private final String sessionToken;
    private final String sdkVersion;
    private final String host;
    private final com.a.a.b httpClient;
    private final Delegate delegate;
    private final int retryCount;
    private final long pollInterval;

    /**
     * Package-private, so instances come only from code in io.smooch.core.monitor, such as the
     * builder.
     */
    ConversationMonitor(TransportManager.Transport transport, String appId, String appUserId, String conversation,
                        String clientId, String sessionToken, String sdkVersion, String host, com.a.a.b httpClient,
                        Delegate delegate, int retryCount, long pollInterval) {
        this.transport = transport;
        this.appId = appId;
        this.appUserId = appUserId;
        this.conversation = conversation;
        this.clientId = clientId;
        this.sessionToken = sessionToken;
        this.sdkVersion = sdkVersion;
        this.host = host;
        this.httpClient = httpClient;
        this.delegate = delegate;
        this.retryCount = retryCount;
        this.pollInterval = pollInterval;
    }
}
