package com.zalnevo.sandra.entities;

import org.melravel.topia.persistence.TopiaEntity;

/**
 * A company that owns trucks and has eleveurs as customers. Its code is its natural id.
 */
public interface Societe extends TopiaEntity {

    /**
     * Name of the property {@code code}.
     */
    String PROPERTY_CODE = "code";

    /**
     * A different code changes the natural id that SocieteDAOAbstract looks up.
     */
    void setCode(String code);

    String getCode();

} //Societe
