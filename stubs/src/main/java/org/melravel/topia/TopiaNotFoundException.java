/*
 * Stand-in for the ToPIA framework class of the same name, which no registry serves.
 */
package org.melravel.topia;

/**
 * Thrown when a root context can't be built: missing configuration or mapping.
 */
public class TopiaNotFoundException extends TopiaException {

    private static final long serialVersionUID = 1L;

    public TopiaNotFoundException(String message, Throwable cause) {
        super(message, cause);
    }
}
