package com.zalnevo.sandra.services;

/**
 * A rule of the services is broken. The message is the key of the error text in the web message
 * resources, for example "error.service.camion.unfound".
 */
public class LogicException extends Exception {

    /**
     * This is kept fixed because the exception crosses remote calls, and both sides must agree on
     * its serialized form.
     */
    private static final long serialVersionUID = 2178531736045290357L;

    public LogicException(String key) {
        super(key);
    }

    public LogicException(String key, Throwable cause) {
        super(key, cause);
    }
}
