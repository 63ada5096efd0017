package com.zalnevo.sandra.entities;

/**
 * Concrete entity; all state and behaviour come from NoteAbstract.
 */
public class NoteImpl extends NoteAbstract {

    /**
     * Changing this value makes previously serialized notes unreadable by this class.
     */
    private static final long serialVersionUID = 1468291763574012965L;

}
