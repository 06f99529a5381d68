/*
 * A Volley request for any method whose body Simple XML's Persister reads into clazz on Volley's
 * worker thread. The result reaches the listener through deliverResponse, and any exception while
 * reading becomes a ParseError for the error listener. The cache entry follows the server's cache
 * headers.
 */
package com.obmevo.android.chicagocta.networkutil;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

/**
 * A request whose XML answer Simple XML turns into an instance of clazz; elements the class does
 * not map are skipped.
 */
public class SimpleXmlRequest<T> extends Request<T> {

    protected final Serializer serializer = new Persister();
    private final Class<T> clazz;
    private final Response.Listener<T> listener;

    public SimpleXmlRequest(int method, String url, Class<T> clazz,
                            Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.clazz = clazz;
        this.listener = listener;
    }

    @Override
    protected void deliverResponse(T response) {
        listener.onResponse(response);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            String xml = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            // The false argument turns strict mode off, so elements and attributes with no mapped
            // field are skipped instead of failing the read.
            return Response.success(serializer.read(clazz, xml, false), HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            // Persister.read declares Exception, so every failure, charset errors included, is
            // caught and reported as a ParseError.
            return Response.error(new ParseError(e));
        }
    }
}
