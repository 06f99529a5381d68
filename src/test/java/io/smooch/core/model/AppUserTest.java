/*
 * Checks two ways of combining AppUser objects that Gson parses from JSON. mergeFrom takes only
 * the fields the source sets and merges the two property maps. copyFrom takes the source's fields
 * and its properties map itself, but keeps the target's modified flag.
 */
package io.smooch.core.model;

import com.google.gson.Gson;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.*;

public class AppUserTest {

    /**
     * Gson's fromJson parses leniently, which is why unquoted keys and single-quoted strings work
     * in these tests.
     */
    static AppUser user(String json) {
        return new Gson().fromJson(json, AppUser.class);
    }

    @Test
    public void mergeFromTakesNonNullFieldsAndMergesProperties() {
        AppUser target = user("{givenName:'Ann', email:'a@x', properties:{a:1, b:2}}");
        AppUser src = user("{givenName:'Bea', surname:'Lee'}");
        src.getProperties().put("b", 3.0);
        src.getProperties().put("c", null);

        target.mergeFrom(src);
        assertEquals("Bea", target.getGivenName());
        assertEquals("Lee", target.getSurname());
        assertEquals("a@x", target.getEmail());
        Map<String, Object> expected = new HashMap<>();
        // Gson reads JSON numbers into an Object-valued map as doubles, so 1 is expected as 1.0,
        // and c, put with a null value, must not appear.
        expected.put("a", 1.0);
        expected.put("b", 3.0);
        assertEquals(expected, target.getProperties());
    }

    @Test
    public void copyFromKeepsModifiedWhichReadsFalseWhenUnset() {
        AppUser src = user("{_id:'i', userId:'u', givenName:'G', properties:{a:1}, hasPaymentInfo:true}");
        AppUser target = new AppUser();
        assertFalse(target.getModified());
        target.setModified(true);

        target.copyFrom(src);
        assertEquals("i", target.getId());
        assertEquals("u", target.getUserId());
        assertEquals("G", target.getGivenName());
        assertTrue(target.hasPaymentInfo());
        // Same instance, not an equal copy: the target shares the source's properties map.
        assertSame(src.getProperties(), target.getProperties());
        assertTrue(target.getModified());
    }
}
