/*
 * Stand-in for the utility class of the same name, which no registry serves.
 */
package org.melravel.util;

public class ArgumentsParserException extends Exception {

    private static final long serialVersionUID = 1L;

    public ArgumentsParserException(String message, Throwable cause) {
        super(message, cause);
    }
}
