package com.zalnevo.sandra.entities;

import java.util.Date;

import org.melravel.topia.persistence.TopiaEntity;

/**
 * Loading information of one LigneProduit, as received from IBU.
 */
public interface InfoChargement extends TopiaEntity {

    /**
     * The abstract entity fires events and visits with literal names, so these constants must stay
     * equal to those strings.
     */
    String PROPERTY_DATE = "date";

    String PROPERTY_COMPARTIMENTS = "compartiments";

    String PROPERTY_QUANTITE = "quantite";

    String PROPERTY_NOTIFIER = "notifier";

    /**
     * The line side of LigneProduit.infoChargement.
     */
    String PROPERTY_LIGNE_PRODUIT = "ligneProduit";

    void setDate(Date date);

    Date getDate();

    void setCompartiments(String compartiments);

    String getCompartiments();

    void setQuantite(int quantite);

    int getQuantite();

    /**
     * @param notifier true when the last injection changed the loading
     */
    void setNotifier(boolean notifier);

    boolean isNotifier();

    /**
     * Returns the same flag as isNotifier and fires the same read events.
     */
    boolean getNotifier();

    void setLigneProduit(LigneProduit ligneProduit);

    LigneProduit getLigneProduit();

}
