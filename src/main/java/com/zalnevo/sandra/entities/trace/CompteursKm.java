package com.zalnevo.sandra.entities.trace;

import com.zalnevo.sandra.entities.Camion;
import com.zalnevo.sandra.entities.Usine;

import java.util.Date;

import org.melravel.topia.persistence.TopiaEntity;

/**
 * Mileage of a truck read when it passed through a factory. The natural id is (dateSortie,
 * camion, usine).
 */
public interface CompteursKm extends TopiaEntity {

    /**
     * These names are the keys passed to property events, visitor calls and DAO queries.
     */
    String PROPERTY_DATE_ENTREE = "dateEntree";

    String PROPERTY_DATE_SORTIE = "dateSortie";

    String PROPERTY_COMPTEUR = "compteur";

    String PROPERTY_CAMION = "camion";

    String PROPERTY_USINE = "usine";

    void setDateEntree(Date dateEntree);

    Date getDateEntree();

    void setDateSortie(Date dateSortie);

    Date getDateSortie();

    /**
     * Mileage in kilometres.
     */
    void setCompteur(int compteur);

    int getCompteur();

    /**
     * Setting this to null is how CamionDAOAbstract.delete detaches a reading from a deleted
     * truck.
     */
    void setCamion(Camion camion);

    /**
     * Null once the truck has been deleted, so callers must handle a reading with no truck.
     */
    Camion getCamion();

    void setUsine(Usine usine);

    Usine getUsine();

}
