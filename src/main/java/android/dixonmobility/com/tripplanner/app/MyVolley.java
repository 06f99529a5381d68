/*
 * Keeps the trip planner's Volley request queue in a static field. init must run before
 * getRequestQueue, which throws until then. Every request URL passes through the app-wide
 * MyVolley.rewrite, so this queue follows the same api.base.url override.
 */
package android.dixonmobility.com.tripplanner.app;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

/**
 * The trip planner's request queue; its URLs are rewritten as the app's MyVolley describes.
 */
public class MyVolley {

    private static RequestQueue mRequestQueue;

    private MyVolley() {
    }

    public static void init(Context context) {
        // Calling init again stops the old queue's threads before replacing it.
        if (mRequestQueue != null) {
            mRequestQueue.stop();
        }
        mRequestQueue = Volley.newRequestQueue(context,
                new HurlStack(new HurlStack.UrlRewriter() {
                    @Override
                    public String rewriteUrl(String originalUrl) {
                        return com.obmevo.android.chicagocta.app.MyVolley.rewrite(originalUrl);
                    }
                }));
    }

    public static RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            throw new IllegalStateException("RequestQueue not initialized");
        }
        return mRequestQueue;
    }
}
