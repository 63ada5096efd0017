package com.zalnevo.sandra.entities.trace;

/**
 * Concrete entity; all state and behaviour come from CRUsineAbstract.
 */
public class CRUsineImpl extends CRUsineAbstract {

    /**
     * Serialization version; changing it stops previously serialized reports from deserializing.
     */
    private static final long serialVersionUID = 3360873314907245611L;

}
