package com.zalnevo.sandra.entities;

/**
 * Concrete Camion entity; everything comes from the generated base.
 */
public class CamionImpl extends CamionAbstract {

    /**
     * Changing this value makes previously serialized CamionImpl instances unreadable.
     */
    private static final long serialVersionUID = 4121134839581438516L;

}
