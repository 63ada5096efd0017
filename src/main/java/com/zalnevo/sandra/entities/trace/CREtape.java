package com.zalnevo.sandra.entities.trace;

import java.util.Date;

import org.melravel.topia.persistence.TopiaEntity;

/**
 * Delivery report of a stop, sent by the truck.
 */
public interface CREtape extends TopiaEntity {

    String PROPERTY_LIVRAISON_STATUT = "livraisonStatut";

    String PROPERTY_COMMENTAIRE_LIVRAISON = "commentaireLivraison";

    String PROPERTY_ETAPE_HEURE_LIVRAISON = "etapeHeureLivraison";

    String PROPERTY_PURGE = "purge";

    /**
     * "RAS" when the delivery went well; any other value is notified.
     */
    void setLivraisonStatut(String livraisonStatut);

    String getLivraisonStatut();

    /**
     * Free text. Nothing here checks its length or content.
     */
    void setCommentaireLivraison(String commentaireLivraison);

    String getCommentaireLivraison();

    void setEtapeHeureLivraison(Date etapeHeureLivraison);

    Date getEtapeHeureLivraison();

    /**
     * Id of a label of category "PGE".
     */
    void setPurge(int purge);

    /**
     * A primitive: it reads as 0 when never set.
     */
    int getPurge();

}
