/*
 * Checks how Conversation combines message lists. updateFrom merges another conversation into this
 * one, filterNewMessages returns the incoming messages not yet held, and getUnsentMessages returns
 * those with status Unsent. The helpers build messages and conversations from lenient JSON with
 * Gson.
 */
package io.smooch.core.model;

import com.google.gson.Gson;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;

public class ConversationTest {

    static Message msg(String json) {
        return new Gson().fromJson(json, Message.class);
    }

    static Conversation conv(String json, Message... messages) {
        Conversation c = new Gson().fromJson(json, Conversation.class);
        // Arrays.asList is fixed-size, so the list is wrapped in an ArrayList that updateFrom and
        // addMessages can grow.
        c.setMessages(new ArrayList<>(Arrays.asList(messages)));
        return c;
    }

    @Test
    public void updateFromMergesSharedMessagesAndAppendsNewOnes() {
        Message a = msg("{_id:'a'}"), b = msg("{_id:'b', text:'old'}");
        Conversation current = conv("{}", a, b);
        current.updateFrom(conv("{_id:'c1', unreadCount:3, appMakerLastRead:5.0}",
                msg("{_id:'b', text:'new'}"), msg("{_id:'c'}")));

        List<Message> messages = current.getMessages();
        // Messages with the same _id are equal, so a freshly parsed c matches the appended one;
        // the current messages keep their order and the new c comes last.
        assertEquals(Arrays.asList(a, b, msg("{_id:'c'}")), messages);
        // b keeps its identity and takes the incoming text, so a shared message is updated in
        // place rather than replaced.
        assertSame(b, messages.get(1));
        assertEquals("new", b.getText());
        assertEquals("c1", current.getId());
        assertEquals(3, current.getUnreadCount());
        assertEquals(5.0, current.getAppMakerLastRead(), 0);
    }

    @Test
    public void updateFromReplacesWhenEmptyOrDetached() {
        // An empty current list takes the incoming messages, and an incoming empty list then
        // empties it again.
        Conversation current = conv("{}");
        Message x = msg("{_id:'x'}");
        current.updateFrom(conv("{unreadCount:1}", x));
        assertEquals(Arrays.asList(x), current.getMessages());
        assertEquals(1, current.getUnreadCount());

        current.updateFrom(conv("{unreadCount:2}"));
        assertTrue(current.getMessages().isEmpty());

        // a and x share no id, so x replaces the list instead of being appended, and both counters
        // follow the incoming conversation.
        current = conv("{unreadCount:4, appMakerLastRead:1.0}", msg("{_id:'a'}"));
        current.updateFrom(conv("{unreadCount:9, appMakerLastRead:2.0}", x));
        assertEquals(Arrays.asList(x), current.getMessages());
        assertEquals(9, current.getUnreadCount());
        assertEquals(2.0, current.getAppMakerLastRead(), 0);
    }

    @Test
    public void filtersNewAndUnsentMessagesAndAddsMessages() {
        List<Message> incoming = Arrays.asList(msg("{_id:'a'}"), msg("{_id:'b', status:'Unsent'}"));
        Conversation empty = new Conversation();
        // With nothing held, the incoming list itself is returned, not a filtered copy.
        assertSame(incoming, empty.filterNewMessages(incoming));
        assertTrue(empty.getUnsentMessages().isEmpty());

        empty.addMessages(incoming.subList(0, 1));
        assertEquals(Arrays.asList(incoming.get(1)), empty.filterNewMessages(incoming));
        empty.addMessages(incoming.subList(1, 2));
        assertEquals(incoming, empty.getMessages());
        assertEquals(Arrays.asList(incoming.get(1)), empty.getUnsentMessages());
    }
}
