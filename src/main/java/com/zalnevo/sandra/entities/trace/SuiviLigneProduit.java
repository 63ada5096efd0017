package com.zalnevo.sandra.entities.trace;

import com.zalnevo.sandra.entities.LigneProduit;

import org.melravel.topia.persistence.TopiaEntity;

/**
 * Follow-up of a product line, sent by the truck: the compartments it was loaded into.
 */
public interface SuiviLigneProduit extends TopiaEntity {

    String PROPERTY_COMPARTIMENTS = "compartiments";

    String PROPERTY_LIGNE_PRODUIT = "ligneProduit";

    void setCompartiments(String compartiments);

    /**
     * The entity enforces no format on this text.
     */
    String getCompartiments();

    /**
     * Setting this to null is how LigneProduitDAOAbstract.delete detaches a follow-up from a
     * deleted line.
     */
    void setLigneProduit(LigneProduit ligneProduit);

    /**
     * Null once the line has been deleted.
     */
    LigneProduit getLigneProduit();

}
