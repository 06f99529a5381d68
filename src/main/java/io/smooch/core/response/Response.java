/*
 * Holds a final status code, header map and typed body, and treats any 2xx status as success.
 */
package io.smooch.core.response;

import java.util.Map;

public abstract class Response<T> {
	private final int statusCode;
	private final Map<String, String> headers;
	private final T body;

	public Response(int statusCode, Map<String, String> headers, T body) {
		this.statusCode = statusCode;
		this.headers = headers;
		this.body = body;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public T getBody() {
		return body;
	}

	/**
	 * For example, 204 succeeds, while 199 and 300 do not.
	 */
	public boolean isSuccessful() {
		return statusCode >= 200 && statusCode < 300;
	}
}
