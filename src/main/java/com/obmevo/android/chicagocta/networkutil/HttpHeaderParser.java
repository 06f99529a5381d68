package com.obmevo.android.chicagocta.networkutil;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;

import java.util.Collections;
import java.util.Map;

/**
 * Volley's header parser plus a cache entry that ignores the server's cache headers.
 */
public class HttpHeaderParser extends com.android.volley.toolbox.HttpHeaderParser {

    /**
     * A cache entry for the response that is served without a refetch for softExpire seconds and
     * kept until expire seconds. Seconds, as the callers pass 60 and 120 for the weather and
     * 1209600 (two weeks) for route data; 0 makes the entry stale at once.
     */
    public static Cache.Entry parseIgnoreCacheHeaders(NetworkResponse response, long softExpire, long expire) {
        long now = System.currentTimeMillis();
        Map<String, String> headers = response.headers != null ? response.headers : Collections.<String, String>emptyMap();
        Cache.Entry entry = new Cache.Entry();
        entry.data = response.data;
        entry.etag = headers.get("ETag");
        String date = headers.get("Date");
        entry.serverDate = date != null ? parseDateAsEpoch(date) : 0;
        entry.softTtl = now + softExpire * 1000;
        entry.ttl = now + expire * 1000;
        entry.responseHeaders = headers;
        entry.allResponseHeaders = response.allHeaders;
        return entry;
    }
}
