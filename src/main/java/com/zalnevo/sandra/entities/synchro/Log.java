package com.zalnevo.sandra.entities.synchro;

import com.zalnevo.sandra.entities.TourTypeModif;

import org.melravel.topia.persistence.TopiaEntity;

/**
 * Last change of a tour, with the synchronisation number it was made under, so that a truck can
 * fetch the tours changed since its last synchronisation.
 */
public interface Log extends TopiaEntity {

    String PROPERTY_TOUR_TOPIA_ID = "tourTopiaID";

    String PROPERTY_SYNCHRO_NUMBER = "synchroNumber";

    String PROPERTY_TIME_STAMP = "timeStamp";

    String PROPERTY_TYPE_MODIF = "typeModif";

    /**
     * TopiaId of the tour; one log per tour.
     */
    void setTourTopiaID(String tourTopiaID);

    String getTourTopiaID();

    /**
     * A primitive: a log whose number was never set reads as 0, not null.
     */
    void setSynchroNumber(long synchroNumber);

    long getSynchroNumber();

    /**
     * Time of the change in milliseconds since the epoch.
     */
    void setTimeStamp(long timeStamp);

    /**
     * A primitive: it is 0 until set.
     */
    long getTimeStamp();

    void setTypeModif(TourTypeModif typeModif);

    TourTypeModif getTypeModif();

}
