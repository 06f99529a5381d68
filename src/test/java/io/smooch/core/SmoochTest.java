/*
 * Runs the Smooch entry points under Robolectric. init must replace the current User, leave its
 * AppUser unmodified and report success to its callback. addProperties must merge maps into the
 * current user's AppUser and mark it modified.
 */
package io.smooch.core;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.smooch.core.response.Response;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class SmoochTest {

    @Test
    public void initSetsUpUserAndRunsCallback() {
        User before = User.getCurrentUser();
        // A one-slot array lets the anonymous callback pass its response out, and the assertions
        // right after init expect the callback to have run before init returns.
        final Response[] answer = new Response[1];
        Smooch.init(RuntimeEnvironment.getApplication(), new Settings("token"), new SmoochCallback() {
            @Override
            public void run(Response response) {
                answer[0] = response;
            }
        });

        assertNotSame(before, User.getCurrentUser());
        assertFalse(User.getCurrentUser().getAppUser().getModified());
        assertTrue(answer[0].isSuccessful());
    }

    @Test
    public void addPropertiesMergesIntoCurrentUserAndMarksModified() {
        User user = User.getCurrentUser();
        user.addProperties(Collections.singletonMap("usedFavorites", true));
        Map<String, Object> more = new HashMap<>();
        more.put("n", 2);
        // The null value is expected to be dropped, since the expected map below has no gone key.
        more.put("gone", null);
        user.addProperties(more);

        Map<String, Object> expected = new HashMap<>();
        expected.put("usedFavorites", true);
        expected.put("n", 2);
        assertEquals(expected, user.getAppUser().getProperties());
        assertTrue(user.getAppUser().getModified());
    }
}
