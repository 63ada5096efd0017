package com.zalnevo.sandra.entities.sig;

/**
 * Concrete entity; all state and behaviour come from PointGPSAbstract.
 */
public class PointGPSImpl extends PointGPSAbstract {

    /**
     * Changing this value breaks reading instances serialized before the change.
     */
    private static final long serialVersionUID = 6021873165528774130L;

}
