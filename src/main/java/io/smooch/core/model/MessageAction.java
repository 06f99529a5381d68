/*
 * Serializable type with no fields or behaviour of its own.
 */
package io.smooch.core.model;

import java.io.Serializable;

public class MessageAction implements Serializable {
}
