package com.zalnevo.sandra.entities;

import org.melravel.topia.persistence.TopiaEntity;

/**
 * An order from the IBU files; its numero is the natural id. Product lines point to it.
 */
public interface Commande extends TopiaEntity {

    /**
     * Name of the property {@code numero}.
     */
    String PROPERTY_NUMERO = "numero";

    /**
     * Name of the property {@code commentaire}.
     */
    String PROPERTY_COMMENTAIRE = "commentaire";

    /**
     * Name of the property {@code actif}.
     */
    String PROPERTY_ACTIF = "actif";

    /**
     * Name of the property {@code contrainteHoraire}.
     */
    String PROPERTY_CONTRAINTE_HORAIRE = "contrainteHoraire";

    /**
     * numero is the natural id, and CommandeDAOAbstract finds and creates orders by it.
     */
    void setNumero(String numero);

    String getNumero();

    void setCommentaire(String commentaire);

    String getCommentaire();

    /**
     * False for an order carried by the truck code GUI.
     */
    void setActif(boolean actif);

    /**
     * Backed by a primitive boolean, so it is never null and is false until set.
     */
    boolean isActif();

    /**
     * When the delivery may take place, as the IBU files give it.
     */
    void setContrainteHoraire(String contrainteHoraire);

    String getContrainteHoraire();

} //Commande
