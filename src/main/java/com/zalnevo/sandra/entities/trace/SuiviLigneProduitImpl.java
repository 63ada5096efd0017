package com.zalnevo.sandra.entities.trace;

/**
 * Concrete entity; all state and behaviour come from SuiviLigneProduitAbstract.
 */
public class SuiviLigneProduitImpl extends SuiviLigneProduitAbstract {

    /**
     * Serialization version; changing it stops previously serialized follow-ups from
     * deserializing.
     */
    private static final long serialVersionUID = 8385560241973604282L;

}
