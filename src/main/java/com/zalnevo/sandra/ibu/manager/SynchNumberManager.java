package com.zalnevo.sandra.ibu.manager;

import com.zalnevo.sandra.SandraDAOHelper;
import com.zalnevo.sandra.entities.Tour;
import com.zalnevo.sandra.entities.TourTypeModif;
import com.zalnevo.sandra.entities.synchro.LogDAO;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.melravel.topia.TopiaContext;
import org.melravel.topia.TopiaException;

/**
 * Records the changes of tours in their synchro Log, so that a truck can fetch the tours changed
 * since its last synchronisation.
 */
public class SynchNumberManager {

    private static final Log log = LogFactory.getLog(SynchNumberManager.class);

    /**
     * Finds or creates the Log of the tour (one per tour), then gives it the next synchro number,
     * the time of the change and its type. Only ids are used, so a deleted tour can be notified.
     */
    public static void notifyTourChange(TopiaContext transaction, String tourTopiaId,
            String camionTopiaId, TourTypeModif typeModif) throws TopiaException {
        LogDAO logDAO = SandraDAOHelper.getLogDAO(transaction);
        // The Log is looked up by tour id alone, so every change of a tour reuses the same row.
        com.zalnevo.sandra.entities.synchro.Log logEntity = logDAO.findByTourTopiaID(tourTopiaId);
        if (logEntity == null) {
            // A tour seen for the first time gets a new Log, which is then incremented like an
            // existing one.
            logEntity = logDAO.create("tourTopiaID", tourTopiaId);
        }
        // Each change raises the number by one and overwrites the time and type. A tour changed
        // twice keeps only its latest type, with a number two higher.
        logEntity.setSynchroNumber(logEntity.getSynchroNumber() + 1);
        logEntity.setTimeStamp(System.currentTimeMillis());
        logEntity.setTypeModif(typeModif);
        logDAO.update(logEntity);
        if (log.isDebugEnabled()) {
            log.debug("Tour " + tourTopiaId + " of camion " + camionTopiaId + " : " + typeModif
                    + " n° " + logEntity.getSynchroNumber());
        }
    }

    /**
     * Records a MODIF of the tour for the given reason.
     */
    public static void notifyTourChange(ManagerInjector manager, Tour tour, String camionTopiaId,
            String reason) throws TopiaException {
        // Logged before recording, so the reason shows even when recording fails.
        log.info("Tour " + tour.getTopiaId() + " modified : " + reason);
        notifyTourChange(manager.getTransaction(), tour.getTopiaId(), camionTopiaId, TourTypeModif.MODIF);
    }
}
