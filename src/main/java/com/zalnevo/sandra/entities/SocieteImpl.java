package com.zalnevo.sandra.entities;

/**
 * Concrete entity; all state and behaviour come from SocieteAbstract.
 */
public class SocieteImpl extends SocieteAbstract {

    /**
     * Changing this value makes previously serialized companies unreadable by this class.
     */
    private static final long serialVersionUID = 6410934872159365728L;

}
