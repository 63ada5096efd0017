package com.zalnevo.sandra.services;

import static org.junit.Assert.assertEquals;

import com.zalnevo.sandra.entities.LigneProduit;
import com.zalnevo.sandra.entities.StatutEnum;
import com.zalnevo.sandra.entities.Tour;
import com.zalnevo.sandra.entities.trace.SuiviTour;
import com.zalnevo.sandra.entities.trace.SuiviTourImpl;

import org.junit.Test;

/**
 * S4: the status of a tour, from its tracking or else from its product lines.
 */
public class SuiviTourStatusIT extends TruckTestSupport {

    /** A tour without tracking is planned, then available when its product lines are. */
    @Test
    public void statusFromProductLines() throws Exception {
        // Tour 2 has only breeder E1, so stop 1 holds all of its product lines, and it has no
        // tracking yet.
        Tour tour = tour(2);
        assertEquals(StatutEnum.PLANIFIE.getCode(), serviceSuivi.getStatusForTour(tour.getTopiaId()));

        for (LigneProduit produit : etape(tour, 1).getProduits()) {
            // Once every line of the tour is available, the status moves from PLANIFIE to
            // DISPONIBLE.
            serviceWeb.saveProduitDisponible(null, produit.getTopiaId(), true);
        }

        assertEquals(StatutEnum.DISPONIBLE.getCode(), serviceSuivi.getStatusForTour(tour.getTopiaId()));
    }

    /** A tour whose tracking says partly delivered or finished has that status. */
    @Test
    public void statusFromTracking() throws Exception {
        String tourId = tour(1).getTopiaId();
        SuiviTour partlyDelivered = new SuiviTourImpl();
        // The service maps the sent status 4 to SEMI_LIVRE.
        partlyDelivered.setStatus(4);
        serviceSuivi.updateSuiviTour(tourId, partlyDelivered);
        assertEquals(StatutEnum.SEMI_LIVRE.getCode(), serviceSuivi.getStatusForTour(tourId));

        SuiviTour finished = new SuiviTourImpl();
        // Sending the tracking again replaces the status, and -1 maps to TERMINE.
        finished.setStatus(-1);
        serviceSuivi.updateSuiviTour(tourId, finished);
        assertEquals(StatutEnum.TERMINE.getCode(), serviceSuivi.getStatusForTour(tourId));
    }
}
