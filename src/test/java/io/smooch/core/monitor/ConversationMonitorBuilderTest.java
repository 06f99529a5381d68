/*
 * Walks ConversationMonitorBuilder through its required fields. While any field is missing, build
 * returns null and logs a message under the ConversationMonBuilder tag that ends with the missing
 * item. Once all fields are set, it returns a monitor.
 */
package io.smooch.core.monitor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class ConversationMonitorBuilderTest {

    private static void assertFailsFor(ConversationMonitorBuilder builder, String missing) {
        assertNull(builder.build());
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("ConversationMonBuilder");
        // Only the newest entry is checked, because one builder logs again on each failed build.
        assertTrue(logs.get(logs.size() - 1).msg.endsWith(missing));
    }

    @Test
    public void buildLogsFirstMissingFieldThenBuilds() {
        ConversationMonitorBuilder builder = new ConversationMonitorBuilder();
        assertFailsFor(builder, "an appId");
        // conversation and host are already set, yet appUserId is reported, so the checks run in a
        // fixed order: appId, appUserId, clientId, conversation, host, delegate.
        assertFailsFor(builder.setAppId("app").setConversation("c").setHost("h"), "an appUserId");
        assertFailsFor(builder.setAppUserId("u"), "a clientId");
        // An empty conversation counts as missing, just as a null host does below.
        assertFailsFor(builder.setClientId("cl").setConversation(""), "a conversation to monitor");
        assertFailsFor(builder.setConversation("c").setHost(null), "an host to connect to");
        assertFailsFor(builder.setHost("h"), "a delegate");

        assertNotNull(builder.setDelegate(new ConversationMonitor.Delegate() {
        }).build());
    }
}
