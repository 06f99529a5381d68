/*
 * Collects the settings for a ConversationMonitor through chained setters that each return the
 * same builder, then checks them in build. The setters can be called in any order, since only
 * build reads the fields. Build checks appId, appUserId, clientId, conversation, host and then
 * delegate, and the first one missing or empty decides the logged error. Session token, SDK
 * version, retry count and poll interval pass through unchecked.
 */
package io.smooch.core.monitor;

import android.util.Log;

import io.smooch.core.transport.TransportManager;
import io.smooch.core.transport.Transports;
import io.smooch.core.utils.StringUtils;

public class ConversationMonitorBuilder {
	/**
	 * Stays zero unless set, and is passed to the monitor with no range check here; the same holds
	 * for pollInterval.
	 */
	private int retryCount;
	private long pollInterval;
	private String sessionToken;
	private ConversationMonitor.Delegate delegate;
	private String appUserId;
	private String conversation;
	private TransportManager.Transport transport;
	private String appId;
	private String host;
	// Never assigned here; the monitor receives null
	private com.a.a.b httpClient;
	private String sdkVersion;
	private String clientId;

	public ConversationMonitor build() {
		String error;

		if (StringUtils.isEmpty(appId)) {
			error = "Could not build the ConversationMonitor without an appId";
		} else if (StringUtils.isEmpty(appUserId)) {
			error = "Could not build the ConversationMonitor without an appUserId";
		} else if (StringUtils.isEmpty(clientId)) {
			error = "Could not build the ConversationMonitor without a clientId";
		} else if (StringUtils.isEmpty(conversation)) {
			error = "Could not build the ConversationMonitor without a conversation to monitor";
		} else if (StringUtils.isEmpty(host)) {
			error = "Could not build the ConversationMonitor without an host to connect to";
		} else {
			if (delegate != null) {
				// A missing transport is replaced by the default and stored in this field, so
				// later build calls on the same builder reuse it.
				if (transport == null) {
					transport = Transports.getDefault();
				}
				return new ConversationMonitor(transport, appId, appUserId, conversation, clientId, sessionToken, sdkVersion,
						host, httpClient, delegate, retryCount, pollInterval);
			}

			// The delegate is checked only after every string field has passed, so this message
			// appears only when all of those are present.
			error = "Could not build the ConversationMonitor without a delegate";
		}
		// Failure is reported by a log entry and a null return rather than an exception, so
		// callers must null-check the result.
		Log.e("ConversationMonBuilder", error);
		return null;
	}

	public ConversationMonitorBuilder setRetryCount(int retryCount) {
		this.retryCount = retryCount;

		return this;
	}

	public ConversationMonitorBuilder setPollInterval(long pollInterval) {
		this.pollInterval = pollInterval;

		return this;
	}

	public ConversationMonitorBuilder setDelegate(ConversationMonitor.Delegate delegate) {
		this.delegate = delegate;

		return this;
	}

	public ConversationMonitorBuilder setAppId(String appId) {
		this.appId = appId;

		return this;
	}

	public ConversationMonitorBuilder setAppUserId(String appUserId) {
		this.appUserId = appUserId;

		return this;
	}

	public ConversationMonitorBuilder setConversation(String conversation) {
		this.conversation = conversation;

		return this;
	}

	public ConversationMonitorBuilder setHost(String host) {
		this.host = host;

		return this;
	}

	public ConversationMonitorBuilder setSessionToken(String sessionToken) {
		this.sessionToken = sessionToken;

		return this;
	}

	public ConversationMonitorBuilder setSdkVersion(String sdkVersion) {
		this.sdkVersion = sdkVersion;

		return this;
	}

	public ConversationMonitorBuilder setClientId(String clientId) {
		this.clientId = clientId;

		return this;
	}
}
