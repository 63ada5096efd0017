/*
 * Stand-in for the ToPIA framework class of the same name, which no registry serves.
 */
package org.melravel.topia;

/**
 * Checked exception of the persistence layer.
 */
public class TopiaException extends Exception {

    private static final long serialVersionUID = 1L;

    public TopiaException(String message) {
        super(message);
    }

    public TopiaException(String message, Throwable cause) {
        super(message, cause);
    }

    public TopiaException(Throwable cause) {
        super(cause);
    }
}
