package com.obmevo.android.chicagocta.app;

import android.content.Context;
import android.net.Uri;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.UrlConnectionDownloader;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * The app's request queue and Picasso's singleton. When the system property api.base.url is set
 * (such as http://127.0.0.1:8089), every request goes to that server instead of the scheme and host
 * that its URL names; path and query stay.
 */
public class MyVolley {

    public static final String API_BASE_URL = "api.base.url";

    private static RequestQueue mRequestQueue;
    private static boolean picassoSet;

    private MyVolley() {
    }

    public static void init(Context context) {
        if (mRequestQueue != null) {
            mRequestQueue.stop();
        }
        mRequestQueue = Volley.newRequestQueue(context, new HurlStack(new HurlStack.UrlRewriter() {
            @Override
            public String rewriteUrl(String originalUrl) {
                return rewrite(originalUrl);
            }
        }));
        if (!picassoSet) {
            Picasso picasso = new Picasso.Builder(context).downloader(new RewritingDownloader(context)).build();
            try {
                Picasso.setSingletonInstance(picasso);
            } catch (IllegalStateException e) {
                // Picasso.with ran before this; keep that instance.
                picasso.shutdown();
            }
            picassoSet = true;
        }
    }

    public static RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            throw new IllegalStateException("RequestQueue not initialized");
        }
        return mRequestQueue;
    }

    /**
     * Puts api.base.url, read at each call, in place of the URL's scheme and host; without the
     * property the URL is returned as it is.
     */
    public static String rewrite(String url) {
        String base = System.getProperty(API_BASE_URL);
        int hostStart = url.indexOf("://");
        if (base == null || base.isEmpty() || hostStart < 0) {
            return url;
        }
        int rest = url.length();
        for (char c : new char[] { '/', '?', '#' }) {
            int i = url.indexOf(c, hostStart + 3);
            if (i >= 0 && i < rest) {
                rest = i;
            }
        }
        if (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        return base + url.substring(rest);
    }

    private static class RewritingDownloader extends UrlConnectionDownloader {

        RewritingDownloader(Context context) {
            super(context);
        }

        @Override
        protected HttpURLConnection openConnection(Uri uri) throws IOException {
            return super.openConnection(Uri.parse(rewrite(uri.toString())));
        }
    }
}
