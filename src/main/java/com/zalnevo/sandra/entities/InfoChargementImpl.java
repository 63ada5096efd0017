package com.zalnevo.sandra.entities;

/**
 * Concrete InfoChargement entity; everything comes from the generated base.
 */
public class InfoChargementImpl extends InfoChargementAbstract {

    /**
     * Changing this value makes previously serialized InfoChargementImpl instances unreadable.
     */
    private static final long serialVersionUID = 3834590223461937202L;

}
