package com.zalnevo.sandra.entities;

/**
 * Concrete entity; all state and behaviour come from ActionSecuriteAbstract.
 */
public class ActionSecuriteImpl extends ActionSecuriteAbstract {

    /**
     * Each serializable class keeps its own version id, independent of the abstract class's.
     */
    private static final long serialVersionUID = 6262487170917624537L;

}
