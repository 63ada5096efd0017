package com.zalnevo.sandra.entities.trace;

/**
 * Concrete entity; all state and behaviour come from CompteursKmAbstract. The services create it
 * with new before handing it to the DAO.
 */
public class CompteursKmImpl extends CompteursKmAbstract {

    /**
     * Serialization version; changing it stops previously serialized readings from deserializing.
     */
    private static final long serialVersionUID = 7207963326154987411L;

}
