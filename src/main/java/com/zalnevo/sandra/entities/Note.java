package com.zalnevo.sandra.entities;

import org.melravel.topia.persistence.TopiaEntity;

/**
 * A file attached to an eleveur. The nom is also the file name in the note directory, so it is
 * unique in practice.
 */
public interface Note extends TopiaEntity {

    /**
     * Name of the property {@code nom}.
     */
    String PROPERTY_NOM = "nom";

    /**
     * Name of the property {@code description}.
     */
    String PROPERTY_DESCRIPTION = "description";

    /**
     * Name of the property {@code contentType}.
     */
    String PROPERTY_CONTENT_TYPE = "contentType";

    /**
     * Name of the property {@code eleveur}.
     */
    String PROPERTY_ELEVEUR = "eleveur";

    /**
     * The nom is also the file name, and findByNom returns a single note, so two notes must not
     * share a nom.
     */
    void setNom(String nom);

    String getNom();

    void setDescription(String description);

    String getDescription();

    /**
     * MIME type of the file.
     */
    void setContentType(String contentType);

    String getContentType();

    /**
     * Back-reference of Eleveur.notes; Eleveur.addNotes sets it.
     */
    void setEleveur(Eleveur eleveur);

    /**
     * Null until set, for instance by Eleveur.addNotes; reading it does not touch the eleveur's
     * notes.
     */
    Eleveur getEleveur();

} //Note
