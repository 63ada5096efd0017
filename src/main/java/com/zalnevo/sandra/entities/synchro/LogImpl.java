package com.zalnevo.sandra.entities.synchro;

/**
 * Concrete entity; all state and behaviour come from LogAbstract.
 */
public class LogImpl extends LogAbstract {

    private static final long serialVersionUID = 4460195308811730952L;

}
