package com.zalnevo.sandra.entities;

import org.melravel.topia.persistence.TopiaEntity;

/**
 * Maps an old (societe code, eleveur code) pair to the new pair an eleveur was merged into; all
 * four values are plain strings, not entity links.
 */
public interface EleveursDoublons extends TopiaEntity {

    /**
     * Name of the property {@code codeSocieteOld}.
     */
    String PROPERTY_CODE_SOCIETE_OLD = "codeSocieteOld";

    /**
     * Name of the property {@code codeEleveurOld}.
     */
    String PROPERTY_CODE_ELEVEUR_OLD = "codeEleveurOld";

    /**
     * Name of the property {@code codeSocieteNew}.
     */
    String PROPERTY_CODE_SOCIETE_NEW = "codeSocieteNew";

    /**
     * Name of the property {@code codeEleveurNew}.
     */
    String PROPERTY_CODE_ELEVEUR_NEW = "codeEleveurNew";
    void setCodeSocieteOld(String codeSocieteOld);

    String getCodeSocieteOld();

    void setCodeEleveurOld(String codeEleveurOld);

    String getCodeEleveurOld();

    void setCodeSocieteNew(String codeSocieteNew);

    String getCodeSocieteNew();

    void setCodeEleveurNew(String codeEleveurNew);

    String getCodeEleveurNew();

}
