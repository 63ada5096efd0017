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

/**
 * Remote EJB view that JBoss binds under "ServiceSuiviImpl/remote". Clients that look the service
 * up by that string stop resolving if it changes. Every parameter and return type has to cross the
 * remote call.
 */
@Remote
@RemoteBinding(jndiBinding="ServiceSuiviImpl/remote")
public interface ServiceSuivi {

    /**
     * These methods take no TopiaContext, so a caller cannot make several of them share one
     * context.
     */
    public void updateEleveur(Eleveur eleveur) throws TopiaException;

    public void updateGPS(String eleveurId, PointGPS gps) throws TopiaException;

    public void updateInfoAcces(String eleveurId,
                                     InfoAccess infoAccess, List<InfoAccess> oldInfoAccessList) throws TopiaException;
    public String updateSuiviTour(String tourId, SuiviTour suivi) throws TopiaException;

    public String updateSuiviEtape(String tourId, String etapeId, SuiviEtape suivi) throws TopiaException;

    public String updateSuiviUsine(String tourId, String usineId, int nbOperation, SuiviUsine suivi) throws TopiaException;

    public void updateCRTour(String tourId, CRTour crTour, long miscFlagsId) throws TopiaException;

    public void updateCREtape(String etapeId, CREtape crEtape) throws TopiaException;

    public void updateCRUsine(String usineId, CRUsine crUsine) throws TopiaException;

    public void updateSuiviLigneProduit(String tourId,
            String produitId, SuiviLigneProduit suiviLigneProduit)
            throws TopiaException;

    public int getStatusForTour(String tourId) throws TopiaException;
    /**
     * miscFlagsId is an int here but a long in updateCRTour, so a value passed to both must fit in
     * an int.
     */
    public UserIndicateurs updateSynchroStat(int miscFlagsId, boolean sendNotification, int init, int update, int ttl, int nbActiveCamion)
            throws TopiaException;
    
    public void addCompteurKm(String usineId, String camionCode, String trigrammeChauffeur, Date dateDebutTour, Date dateFinTour, int compteurKmArrivage)
            throws TopiaException;
}
