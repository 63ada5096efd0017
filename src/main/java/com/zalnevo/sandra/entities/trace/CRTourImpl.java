package com.zalnevo.sandra.entities.trace;

/**
 * Concrete entity; all state and behaviour come from CRTourAbstract.
 */
public class CRTourImpl extends CRTourAbstract {

    /**
     * Changing this value breaks reading instances serialized before the change.
     */
    private static final long serialVersionUID = 2964400176239915310L;

}
