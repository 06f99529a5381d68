/*
 * Serializable holder of one string value; the no-argument constructor leaves it null.
 */
package io.smooch.core.model;

import java.io.Serializable;

public class DisplaySettings implements Serializable {

    private String value;

    public DisplaySettings() {
    }

    public DisplaySettings(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
