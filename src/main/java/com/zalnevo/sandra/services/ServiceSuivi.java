/*
 * Declares a remote EJB contract, bound under the JNDI name "ServiceSuiviImpl/remote", through
 * which clients send updates that are keyed by string identifiers and get a few results back.
 * Every method may throw TopiaException. updateSuiviTour, updateSuiviEtape and updateSuiviUsine
 * return a String. updateCRTour, updateCREtape and updateCRUsine return nothing, and each takes a
 * String identifier as its first argument.
 */
package com.zalnevo.sandra.services;

import com.zalnevo.sandra.entities.Eleveur;
import com.zalnevo.sandra.entities.InfoAccess;
import com.zalnevo.sandra.entities.UserIndicateurs;
import com.zalnevo.sandra.entities.sig.PointGPS;
import com.zalnevo.sandra.entities.trace.CREtape;
import com.zalnevo.sandra.entities.trace.CRTour;
import com.zalnevo.sandra.entities.trace.CRUsine;
import com.zalnevo.sandra.entities.trace.SuiviEtape;
import com.zalnevo.sandra.entities.trace.SuiviLigneProduit;
import com.zalnevo.sandra.entities.trace.SuiviTour;
import com.zalnevo.sandra.entities.trace.SuiviUsine;

import java.util.Date;
import java.util.List;

import javax.ejb.Remote;

import org.jboss.ejb3.annotation.RemoteBinding;
import org.melravel.topia.TopiaException;

@Remote
@RemoteBinding(jndiBinding="ServiceSuiviImpl/remote")
public interface ServiceSuivi {

    public void updateEleveur(Eleveur eleveur) throws TopiaException;

    public void updateGPS(String topiaIdLieu, PointGPS pointGPS) throws TopiaException;

    /**
     * accesEleveur is a single InfoAccess and accesSilos is a list of them. Arguments to a remote
     * EJB method are passed by value, so changes the implementation makes to these objects are not
     * seen by the caller.
     */
    public void updateInfoAcces(String topiaIdEleveur,
                                     InfoAccess accesEleveur, List<InfoAccess> accesSilos) throws TopiaException;
    public String updateSuiviTour(String tourId, SuiviTour suivi) throws TopiaException;

    public String updateSuiviEtape(String tourId, String etapeId, SuiviEtape suivi) throws TopiaException;

    /**
     * The usine is named by codeUsine together with an int creationOrdreUsine, not by a single
     * identifier as in the sibling methods.
     */
    public String updateSuiviUsine(String tourId, String codeUsine, int creationOrdreUsine, SuiviUsine suivi) throws TopiaException;

    /**
     * Of the three CR methods, only updateCRTour takes a synchro number.
     */
    public void updateCRTour(String topiaIdSuiviTour, CRTour crTour, long updateSynchroNumber) throws TopiaException;

    public void updateCREtape(String topiaIdSuiviEtape, CREtape crEtape) throws TopiaException;

    public void updateCRUsine(String topiaIdSuiviUsine, CRUsine crUsine) throws TopiaException;

    public void updateSuiviLigneProduit(String topiaIdLigneProduit,
            String topiaIdSuiviUsine, SuiviLigneProduit suiviLigneProduit)
            throws TopiaException;

    /**
     * Returns a primitive int, so there is never a null result.
     */
    public int getStatusForTour(String tourId) throws TopiaException;
    /**
     * synchroNumber is an int here but updateSynchroNumber is a long in updateCRTour, so a value
     * passed to both must fit in an int.
     */
    public UserIndicateurs updateSynchroStat(int typeConnection, boolean gprs, int sendSize, int recieveSize, int synchroNumber, int okSynchroNumber)
            throws TopiaException;
    
    /**
     * No value is returned. Both dates and the counter are passed as separate arguments.
     */
    public void addCompteurKm(String codeUsine, String codeCamion, String codeSociete, Date dateEntree, Date dateSortie, int compteur)
            throws TopiaException;
}
