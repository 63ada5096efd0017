package com.zalnevo.sandra.entities;

/**
 * Concrete entity; all state and behaviour come from LabelAbstract.
 */
public class LabelImpl extends LabelAbstract {

    /**
     * Changing this value makes previously serialized LabelImpl instances unreadable.
     */
    private static final long serialVersionUID = 5127664287342168719L;

}
