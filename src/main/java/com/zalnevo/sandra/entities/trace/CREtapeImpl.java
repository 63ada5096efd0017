package com.zalnevo.sandra.entities.trace;

/**
 * Concrete entity; all state and behaviour come from CREtapeAbstract.
 */
public class CREtapeImpl extends CREtapeAbstract {

    /**
     * Changing this value breaks reading instances serialized before the change.
     */
    private static final long serialVersionUID = 1622493580047731255L;

}
