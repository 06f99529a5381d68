/*
 * Serializable type with no fields; instances carry no state.
 */
package io.smooch.core.model;

import java.io.Serializable;

public class MessageItem implements Serializable {
}
