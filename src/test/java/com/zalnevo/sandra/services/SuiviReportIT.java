/*
 * Checks that the reports a truck sends are attached to the tracking records they belong to. Each
 * test first creates tracking through updateSuiviTour, updateSuiviEtape or updateSuiviUsine,
 * because the report calls take the id those return and not the tour's id. It then sends the
 * reports and reads them back after reopen(). The tour test also checks the Log found for the
 * tour: its synchronisation number, its modification type, and a timestamp no earlier than the
 * moment just before the reports were sent.
 */
package com.zalnevo.sandra.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.zalnevo.sandra.SandraDAOHelper;
import com.zalnevo.sandra.entities.Tour;
import com.zalnevo.sandra.entities.TourTypeModif;
import com.zalnevo.sandra.entities.synchro.Log;
import com.zalnevo.sandra.entities.trace.CREtape;
import com.zalnevo.sandra.entities.trace.CREtapeImpl;
import com.zalnevo.sandra.entities.trace.CRTourImpl;
import com.zalnevo.sandra.entities.trace.CRUsineImpl;
import com.zalnevo.sandra.entities.trace.SuiviEtape;
import com.zalnevo.sandra.entities.trace.SuiviEtapeImpl;
import com.zalnevo.sandra.entities.trace.SuiviTourImpl;
import com.zalnevo.sandra.entities.trace.SuiviUsineImpl;

import java.util.Date;

import org.junit.Test;

/**
 * S3: a truck sends the reports of a tour, of a stop and of a factory.
 */
public class SuiviReportIT extends TruckTestSupport {

    /** The tour's report is kept on its tracking and logs a change of the tour for the downloads. */
    @Test
    public void tourReport() throws Exception {
        Tour tour = tour(1);
        // The tracking id returned here is what updateCRTour needs, so the tracking must exist
        // before any report is sent.
        String suiviTourId = serviceSuivi.updateSuiviTour(tour.getTopiaId(), new SuiviTourImpl());
        // Taken after the tracking is made and before both reports, so the timestamp check at the
        // end covers the reports' log entry.
        long before = System.currentTimeMillis();

        serviceSuivi.updateCRTour(suiviTourId, new CRTourImpl(), 42L);
        // A second report with 43 follows the one with 42, so the log read afterwards must hold
        // the last number sent, 43, and not the first.
        serviceSuivi.updateCRTour(suiviTourId, new CRTourImpl(), 43L);

        reopen();
        assertNotNull(tour(1).getSuiviTour().getCRTour());
        // One Log is looked up by the tour's id; after two reports it still carries a MODIF type
        // with the second report's number.
        Log log = SandraDAOHelper.getLogDAO(transaction).findByTourTopiaID(tour.getTopiaId());
        assertEquals(43L, log.getSynchroNumber());
        assertEquals(TourTypeModif.MODIF, log.getTypeModif());
        assertTrue(log.getTimeStamp() >= before);
    }

    /** The reports of a stop, delivered or not, and of a factory are kept on their tracking. */
    @Test
    public void stopAndFactoryReports() throws Exception {
        Tour tour = tour(1);
        serviceSuivi.updateSuiviTour(tour.getTopiaId(), new SuiviTourImpl());
        SuiviEtape suiviEtape = new SuiviEtapeImpl();
        // The stop tracking is bound to both the tour and its first stop; its returned id is what
        // updateCREtape takes below.
        String suiviEtapeId = serviceSuivi.updateSuiviEtape(tour.getTopiaId(), etape(tour, 1).getTopiaId(), suiviEtape);
        // Factory tracking for the factory whose code is the test code plus U, with 1 passed as
        // given; its id is what updateCRUsine takes.
        String suiviUsineId = serviceSuivi.updateSuiviUsine(tour.getTopiaId(), code + "U", 1, new SuiviUsineImpl());
        CREtape delivered = new CREtapeImpl();
        delivered.setLivraisonStatut("RAS");
        CREtape refused = new CREtapeImpl();
        refused.setLivraisonStatut("REFUS");
        refused.setCommentaireLivraison("Silo plein " + code);
        refused.setEtapeHeureLivraison(new Date());

        serviceSuivi.updateCREtape(suiviEtapeId, delivered);
        // The refusal is sent after the delivered report for the same stop tracking, so the stored
        // report must show REFUS and its comment rather than RAS.
        serviceSuivi.updateCREtape(suiviEtapeId, refused);
        serviceSuivi.updateCRUsine(suiviUsineId, new CRUsineImpl());

        reopen();
        // Read back through the DAO by the tracking id rather than through the tour, so this
        // checks the report sits on that exact tracking.
        CREtape stored = SandraDAOHelper.getSuiviEtapeDAO(transaction).findByTopiaId(suiviEtapeId).getCREtape();
        assertEquals("REFUS", stored.getLivraisonStatut());
        assertEquals("Silo plein " + code, stored.getCommentaireLivraison());
        assertNotNull(SandraDAOHelper.getSuiviUsineDAO(transaction).findByTopiaId(suiviUsineId).getCRUsine());
    }
}
