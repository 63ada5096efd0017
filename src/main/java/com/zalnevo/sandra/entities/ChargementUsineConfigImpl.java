package com.zalnevo.sandra.entities;

/**
 * Concrete ChargementUsineConfig entity; everything comes from the generated base.
 */
public class ChargementUsineConfigImpl extends ChargementUsineConfigAbstract {

    /**
     * Changing this value makes previously serialized ChargementUsineConfigImpl instances
     * unreadable.
     */
    private static final long serialVersionUID = 3616727175919531064L;

}
