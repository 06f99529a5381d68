/*
 * Callback that Smooch.init runs with its response when one is given.
 */
package io.smooch.core;

import io.smooch.core.response.Response;

public interface SmoochCallback {
    void run(Response response);
}
