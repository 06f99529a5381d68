/*
 * Serializable type with no fields or methods of its own.
 */
package io.smooch.core.model;

import java.io.Serializable;

public class MessageSource implements Serializable {
}
