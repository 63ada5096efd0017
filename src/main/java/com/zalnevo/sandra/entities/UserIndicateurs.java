/*
 * Declares the property names and the get/set pairs of a per-user statistics record, so DAO
 * queries can name a property through a constant instead of a literal string. Every counter is a
 * plain int with no increment method, so a caller bumps one by reading, adding and writing it
 * back.
 */
package com.zalnevo.sandra.entities;

import java.util.Date;

import org.melravel.topia.persistence.TopiaEntity;
import org.melravel.topia.taas.entities.TaasUser;

/**
 * Usage counters of one TaasUser: updates, synchronisations by connection type, bytes sent and
 * received, notifications.
 */
public interface UserIndicateurs extends TopiaEntity {

    String PROPERTY_NB_GPS_MAJ = "nbGpsMaj";

    String PROPERTY_NB_SECU_MAJ = "nbSecuMaj";

    String PROPERTY_NB_MAJ = "nbMaj";

    String PROPERTY_NB_SYNCH_WIFI = "nbSynchWifi";

    String PROPERTY_NB_SYNCH_AUTO = "nbSynchAuto";

    /**
     * The string keeps the capitals of the accessor name: nbSynchGPRS, not nbSynchGprs.
     */
    String PROPERTY_NB_SYNCH_GPRS = "nbSynchGPRS";

    String PROPERTY_NB_SYNCH_KO = "nbSynchKo";

    /**
     * The byte counts are int like the other counters, so each tops out at 2147483647 bytes, about
     * 2 GiB.
     */
    String PROPERTY_NB_OCTETS_RECEIVED_GPRS = "nbOctetsReceivedGPRS";

    String PROPERTY_NB_OCTETS_SEND_GPRS = "nbOctetsSendGPRS";

    String PROPERTY_NB_OCTETS_RECEIVED_WIFI = "nbOctetsReceivedWifi";

    String PROPERTY_NB_OCTETS_SEND_WIFI = "nbOctetsSendWifi";

    String PROPERTY_NB_NOTIFS = "nbNotifs";

    String PROPERTY_LAST_SYNCH = "lastSynch";

    String PROPERTY_LAST_MODIF = "lastModif";

    /**
     * The TaasUser is the natural id.
     */
    String PROPERTY_TAAS_USER = "taasUser";

    /**
     * nbGpsMaj, nbSecuMaj and nbMaj are three separate counters, and nothing here ties their
     * totals together.
     */
    void setNbGpsMaj(int nbGpsMaj);

    int getNbGpsMaj();

    void setNbSecuMaj(int nbSecuMaj);

    int getNbSecuMaj();

    void setNbMaj(int nbMaj);

    int getNbMaj();

    void setNbSynchWifi(int nbSynchWifi);

    int getNbSynchWifi();

    void setNbSynchAuto(int nbSynchAuto);

    int getNbSynchAuto();

    void setNbSynchGPRS(int nbSynchGPRS);

    int getNbSynchGPRS();

    void setNbSynchKo(int nbSynchKo);

    int getNbSynchKo();

    void setNbOctetsReceivedGPRS(int nbOctetsReceivedGPRS);

    int getNbOctetsReceivedGPRS();

    void setNbOctetsSendGPRS(int nbOctetsSendGPRS);

    int getNbOctetsSendGPRS();

    void setNbOctetsReceivedWifi(int nbOctetsReceivedWifi);

    int getNbOctetsReceivedWifi();

    void setNbOctetsSendWifi(int nbOctetsSendWifi);

    int getNbOctetsSendWifi();

    void setNbNotifs(int nbNotifs);

    int getNbNotifs();

    void setLastSynch(Date lastSynch);

    Date getLastSynch();

    void setLastModif(Date lastModif);

    Date getLastModif();

    void setTaasUser(TaasUser taasUser);

    TaasUser getTaasUser();

}
