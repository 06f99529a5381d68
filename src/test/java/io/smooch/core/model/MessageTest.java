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
    }

    @Test
    public void copyConstructorCopiesContainers() {
        Message src = msg("{_id:'a', created:3, status:'Sent', metadata:{k:'v'}, coordinates:{lat:1, long:2},"
                + " displaySettings:{value:'wide'}, actions:[{}], items:[{}]}");
        Message copy = new Message(src);

        assertEquals(src, copy);
        assertEquals(Message.MessageStatus.Sent, copy.getStatus());
        assertEquals(src.getMetadata(), copy.getMetadata());
        assertNotSame(src.getMetadata(), copy.getMetadata());
        assertEquals(src.getCoordinates(), copy.getCoordinates());
        assertNotSame(src.getCoordinates(), copy.getCoordinates());
        assertEquals("wide", copy.getDisplaySettings().getValue());
        assertNotSame(src.getDisplaySettings(), copy.getDisplaySettings());
        assertNotSame(src.getActions(), copy.getActions());
        assertSame(src.getActions().get(0), copy.getActions().get(0));
        assertNotSame(src.getItems(), copy.getItems());
        assertSame(src.getItems().get(0), copy.getItems().get(0));
    }
}
