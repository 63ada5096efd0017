package com.zalnevo.sandra.entities.trace;

/**
 * Concrete entity; all state and behaviour come from SuiviEtapeAbstract.
 */
public class SuiviEtapeImpl extends SuiviEtapeAbstract {

    /**
     * Serialization version; changing it stops previously serialized follow-ups from
     * deserializing.
     */
    private static final long serialVersionUID = 5514306984627390519L;

}
