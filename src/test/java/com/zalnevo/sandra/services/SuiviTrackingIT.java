/*
 * Checks how the tracking a truck sends for a tour, its stops, a factory and a loaded product line
 * is stored and kept. The tour's tracking is sent first. The stop and factory calls take the
 * tour's id, and the product line call takes the id returned for the factory tracking. The tests
 * then send tracking again and, after reopen(), compare the ids and values kept on tour(1)'s
 * tracking, and the update count from indicateurs().
 */
package com.zalnevo.sandra.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.zalnevo.sandra.entities.Etape;
import com.zalnevo.sandra.entities.Tour;
import com.zalnevo.sandra.entities.trace.SuiviEtape;
import com.zalnevo.sandra.entities.trace.SuiviEtapeImpl;
import com.zalnevo.sandra.entities.trace.SuiviLigneProduit;
import com.zalnevo.sandra.entities.trace.SuiviLigneProduitImpl;
import com.zalnevo.sandra.entities.trace.SuiviTour;
import com.zalnevo.sandra.entities.trace.SuiviTourImpl;
import com.zalnevo.sandra.entities.trace.SuiviUsine;
import com.zalnevo.sandra.entities.trace.SuiviUsineImpl;

import java.util.Date;

import org.junit.Test;

/**
 * S2: a truck sends the tracking of a tour, of its stops, of its factory and of the loaded product
 * lines.
 */
public class SuiviTrackingIT extends TruckTestSupport {

    /**
     * Builds a tour tracking with only its status set; sending 1 and then 2 for the same tour
     * makes the second send a change of status.
     */
    protected SuiviTour suiviTour(int status) {
        SuiviTour suivi = new SuiviTourImpl();
        suivi.setStatus(status);
        return suivi;
    }

    /**
     * The tracking of the stop, factory and product line stays on the tour when the truck sends the
     * tour's tracking again with a new status, which counts as an update.
     */
    @Test
    public void trackingOfATour() throws Exception {
        Tour tour = tour(1);
        Etape etape = etape(tour, 1);
        // The first product line of the first stop, whose tracking is tied below to the factory
        // tracking.
        String ligneProduitId = etape.getProduits().iterator().next().getTopiaId();
        serviceSuivi.updateSuiviTour(tour.getTopiaId(), suiviTour(1));
        SuiviEtape suiviEtape = new SuiviEtapeImpl();
        suiviEtape.setNouvelleOrdre(2);
        String suiviEtapeId = serviceSuivi.updateSuiviEtape(tour.getTopiaId(), etape.getTopiaId(), suiviEtape);
        SuiviUsine suiviUsine = new SuiviUsineImpl();
        suiviUsine.setCreationOrdre(1);
        suiviUsine.setHeureChargement(new Date());
        String suiviUsineId = serviceSuivi.updateSuiviUsine(tour.getTopiaId(), code + "U", 1, suiviUsine);
        SuiviLigneProduit suiviLigneProduit = new SuiviLigneProduitImpl();
        suiviLigneProduit.setCompartiments("3-4");
        // Links the product line tracking to the factory tracking by its id, so it shows later
        // under getSuiviUsines().get(0).getSuiviLigneProduit().
        serviceSuivi.updateSuiviLigneProduit(ligneProduitId, suiviUsineId, suiviLigneProduit);
        reopen();
        // The counter is read after every first send and a reopen, so the last assertion measures
        // only the tour tracking sent again.
        int nbMaj = indicateurs().getNbMaj();

        // Sent again with status 2; the id returned must be the existing tracking's id, and the
        // stop, factory and product line tracking made above must still hang from it.
        String suiviTourId = serviceSuivi.updateSuiviTour(tour.getTopiaId(), suiviTour(2));

        reopen();
        SuiviTour suivi = tour(1).getSuiviTour();
        assertEquals(suiviTourId, suivi.getTopiaId());
        assertEquals(2, suivi.getStatus());
        assertEquals(suiviEtapeId, suivi.getSuiviEtapes().get(0).getTopiaId());
        assertEquals(2, suivi.getSuiviEtapes().get(0).getNouvelleOrdre());
        assertEquals(suiviUsineId, suivi.getSuiviUsines().get(0).getTopiaId());
        assertEquals(code + "U", suivi.getSuiviUsines().get(0).getUsine().getCode());
        assertEquals("3-4", suivi.getSuiviUsines().get(0).getSuiviLigneProduit().iterator().next().getCompartiments());
        // The resend with a new status counts as exactly one update: nbMaj goes from its value
        // before to that value plus 1.
        assertEquals(nbMaj + 1, indicateurs().getNbMaj());
    }

    /** A stop's tracking sent again replaces the first one. */
    @Test
    public void stopTrackedTwice() throws Exception {
        Tour tour = tour(1);
        serviceSuivi.updateSuiviTour(tour.getTopiaId(), suiviTour(1));
        SuiviEtape first = new SuiviEtapeImpl();
        first.setNouvelleOrdre(1);
        serviceSuivi.updateSuiviEtape(tour.getTopiaId(), etape(tour, 1).getTopiaId(), first);
        SuiviEtape second = new SuiviEtapeImpl();
        second.setNouvelleOrdre(2);

        // A second tracking for the same stop of the same tour, with a different new order.
        String secondId = serviceSuivi.updateSuiviEtape(tour.getTopiaId(), etape(tour, 1).getTopiaId(), second);

        reopen();
        // Still one stop tracking, and it carries the second id, so the resend replaced the first
        // one rather than being added beside it.
        assertEquals(1, tour(1).getSuiviTour().getSuiviEtapes().size());
        assertEquals(secondId, tour(1).getSuiviTour().getSuiviEtapes().get(0).getTopiaId());
        // sent twice before the tour's tracking
        Tour other = tour(2);
        serviceSuivi.updateSuiviEtape(other.getTopiaId(), etape(other, 1).getTopiaId(), first);
        // The same two objects are reused on tour 2, which has no tour tracking yet; the check is
        // only that the second send still returns an id.
        assertNotNull(serviceSuivi.updateSuiviEtape(other.getTopiaId(), etape(other, 1).getTopiaId(), second));
    }

    /** An unknown tour gets no tracking. */
    @Test
    public void unknownTour() throws Exception {
        // Both calls return null for an id that matches no tour, instead of throwing, and store
        // nothing.
        assertNull(serviceSuivi.updateSuiviTour(code + "wrong", suiviTour(1)));
        assertNull(serviceSuivi.updateSuiviUsine(code + "wrong", code + "U", 1, new SuiviUsineImpl()));
    }
}
