package io.smooch.core;

import android.app.Application;

import io.smooch.core.response.Response;

import java.util.Collections;

public final class Smooch {

    private Smooch() {
    }

    /**
     * Starts a new current user and runs the callback with a 200 response.
     */
    public static void init(Application application, Settings settings, SmoochCallback callback) {
        User.setCurrentUser(new User());
        if (callback != null) {
            callback.run(new Response<Void>(200, Collections.emptyMap(), null) {
            });
        }
    }
}
