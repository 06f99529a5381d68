/*
 * Stand-in for the HTTP client type that ConversationMonitorBuilder hands to the monitor. The app
 * never sets one, so the monitor always receives null and the type needs no members.
 */
package com.a.a;

public class b {
}
