package com.zalnevo.sandra.entities;

import org.melravel.topia.persistence.TopiaEntity;

/**
 * A text shown by the application, keyed by a categorie and an id within it. The pair
 * (id, categorie) is the natural id. The id property is not the entity identifier, which is the
 * topiaId.
 */
public interface Label extends TopiaEntity {

    /**
     * Name of the property {@code categorie}.
     */
    String PROPERTY_CATEGORIE = "categorie";

    /**
     * Name of the property {@code id}.
     */
    String PROPERTY_ID = "id";

    /**
     * Name of the property {@code valeur}.
     */
    String PROPERTY_VALEUR = "valeur";

    /**
     * Together with id this forms the natural id, so changing it moves the label to another key.
     */
    void setCategorie(String categorie);

    String getCategorie();

    /**
     * Not the topiaId; labels in different categories may share the same value.
     */
    void setId(String id);

    String getId();

    void setValeur(String valeur);

    String getValeur();

} //Label
