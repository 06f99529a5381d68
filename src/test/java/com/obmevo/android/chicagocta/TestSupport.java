package com.obmevo.android.chicagocta;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.Cache;
import com.obmevo.android.chicagocta.app.MyVolley;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collections;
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
        System.setProperty(MyVolley.API_BASE_URL, server.baseUrl());
    }

    /**
     * Runs the main looper, moving its clock 200 ms a round as a running device would (Picasso, for
     * one, delivers its answers after a delay), until the condition holds; fails after ten seconds.
     */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    /** Puts body in the app's request cache for url, so the next request for it is answered from there. */
    public static void serveFromCache(String url, String body) throws Exception {
        final Cache cache = MyVolley.getRequestQueue().getCache();
        final Cache.Entry entry = new Cache.Entry();
        entry.data = body.getBytes(StandardCharsets.UTF_8);
        entry.ttl = entry.softTtl = Long.MAX_VALUE;
        entry.responseHeaders = Collections.emptyMap();
        // The cache thread initializes the cache directory; a put before that is dropped.
        waitFor("cache", () -> {
            cache.put(url, entry);
            return cache.get(url) != null;
        });
    }
}
