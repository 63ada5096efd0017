package com.zalnevo.sandra.entities;

/**
 * Concrete entity; all state and behaviour come from CommandeAbstract.
 */
public class CommandeImpl extends CommandeAbstract {

    /**
     * Fixed value, so serialized instances stay compatible across recompiles of this class.
     */
    private static final long serialVersionUID = 2899413510857034163L;

}
