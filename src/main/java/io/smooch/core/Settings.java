/*
 * Immutable holder of the app token given at construction.
 */
package io.smooch.core;

public class Settings {

    private final String appToken;

    public Settings(String appToken) {
        this.appToken = appToken;
    }
}
