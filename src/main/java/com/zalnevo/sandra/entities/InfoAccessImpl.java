package com.zalnevo.sandra.entities;

/**
 * Concrete entity; all state and behaviour come from InfoAccessAbstract.
 */
public class InfoAccessImpl extends InfoAccessAbstract {

    /**
     * Changing this value makes previously serialized InfoAccessImpl instances unreadable.
     */
    private static final long serialVersionUID = 4049396723985237881L;

}
