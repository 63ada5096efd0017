/*
 * Declares the persisted security-action entity contract on top of TopiaEntity: a type, a creator
 * name, creation and action dates, a comment, an integer security level, and links to an Eleveur
 * and an InfoAccess. Each PROPERTY_ constant holds the exact property name used by the matching
 * getter and setter, so callers can refer to a property without a string literal.
 */
package com.zalnevo.sandra.entities;

import java.util.Date;

import org.melravel.topia.persistence.TopiaEntity;

public interface ActionSecurite extends TopiaEntity {

    String PROPERTY_TYPE = "type";

    String PROPERTY_USER_CREATION = "userCreation";

    String PROPERTY_DATE_CREATION = "dateCreation";

    String PROPERTY_DATE_ACTION = "dateAction";

    String PROPERTY_COMMENTAIRE = "commentaire";

    String PROPERTY_NIVEAU_SECURITE = "niveauSecurite";

    String PROPERTY_ELEVEUR = "eleveur";

    String PROPERTY_INFO_ACCESS = "infoAccess";

    void setType(String type);

    String getType();

    void setUserCreation(String userCreation);

    String getUserCreation();

    void setDateCreation(Date dateCreation);

    Date getDateCreation();

    void setDateAction(Date dateAction);

    Date getDateAction();

    void setCommentaire(String commentaire);

    String getCommentaire();

    void setNiveauSecurite(int niveauSecurite);

    int getNiveauSecurite();

    void setEleveur(Eleveur eleveur);

    Eleveur getEleveur();

    void setInfoAccess(InfoAccess infoAccess);

    InfoAccess getInfoAccess();
} //ActionSecurite
