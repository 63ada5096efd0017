package com.zalnevo.sandra.entities;

import org.melravel.topia.persistence.TopiaEntity;

/**
 * A carrier that runs trucks for a Societe.
 */
public interface Transporteur extends TopiaEntity {

    /**
     * Name of the property {@code code}.
     */
    String PROPERTY_CODE = "code";

    /**
     * Name of the property {@code name}.
     */
    String PROPERTY_NAME = "name";

    /**
     * Name of the property {@code societe}.
     */
    String PROPERTY_SOCIETE = "societe";

    /**
     * The DAO queries code through PROPERTY_CODE, so that string must stay equal to the property
     * name behind these accessors.
     */
    void setCode(String code);

    String getCode();

    void setName(String name);

    String getName();

    void setSociete(Societe societe);

    Societe getSociete();

} //Transporteur
