package com.obmevo.android.chicagocta;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.util.concurrent.Callable;

import standin.TransitServer;

/** Shared by the screen tests: the stand-in server, and a wait that runs the main looper. */
public final class TestSupport {

    private static TransitServer server;

    private TestSupport() {
    }

    /** Starts the stand-in server once and points the app's requests at it. */
    public static void startServer() throws IOException {
        if (server == null) {
            server = TransitServer.start(0);
        }
        System.setProperty("api.base.url", server.baseUrl());
    }

    /** Runs the main looper until the condition holds, failing after ten seconds. */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }
}
