/*
 * Pins down Message equality and ordering. Messages with an _id are equal by _id; without one they
 * are equal by created time. Sorting goes by received time, with a missing time first.
 */
package io.smooch.core.model;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static io.smooch.core.model.ConversationTest.msg;
import static org.junit.Assert.*;

public class MessageTest {

    @Test
    public void equalityByIdThenCreatedTime() {
        assertEquals(msg("{_id:'a', created:1}"), msg("{_id:'a', created:2}"));
        assertNotEquals(msg("{_id:'a', created:1}"), msg("{_id:'b', created:1}"));
        // A message without an _id never equals one that has an _id, even when both have the same
        // created time.
        assertNotEquals(msg("{created:1}"), msg("{_id:'a', created:1}"));
        assertEquals(msg("{created:1}"), msg("{created:1}"));
        assertNotEquals(msg("{created:1}"), msg("{created:2}"));
    }

    @Test
    public void ordersByReceivedWithMissingFirst() {
        Message late = msg("{received:20}"), none = msg("{}"), early = msg("{received:10}");
        List<Message> list = new ArrayList<>(Arrays.asList(late, none, early));
        Collections.sort(list);
        assertEquals(Arrays.asList(none, early, late), list);

        // 10.2 sorts before 10.9, so received is compared with its fractional part, not truncated
        // to a whole number.
        Message tenNine = msg("{received:10.9}"), tenTwo = msg("{received:10.2}");
        list = new ArrayList<>(Arrays.asList(tenNine, tenTwo));
        Collections.sort(list);
        assertEquals(Arrays.asList(tenTwo, tenNine), list);
    }
}
