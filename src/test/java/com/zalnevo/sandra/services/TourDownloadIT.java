/*
 * Checks the serviceTour calls a truck uses to download its data: camions, drivers, labels, tours
 * and changed tours, loading info, and the return to a factory. Expected values come from the
 * fixtures reached through camion(), tour() and etape(), whose codes are the test code plus a
 * suffix such as K1, K2, D, R or U. Failures are checked by message through error(), which runs a
 * call and returns the message of the exception it throws, or null when the call returns normally.
 */
package com.zalnevo.sandra.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zalnevo.sandra.SandraDAOHelper;
import com.zalnevo.sandra.entities.Camion;
import com.zalnevo.sandra.entities.Chauffeur;
import com.zalnevo.sandra.entities.Label;
import com.zalnevo.sandra.entities.LabelImpl;
import com.zalnevo.sandra.entities.LigneProduit;
import com.zalnevo.sandra.entities.Tour;
import com.zalnevo.sandra.entities.TourTypeModif;
import com.zalnevo.sandra.entities.trace.CRTourImpl;
import com.zalnevo.sandra.entities.trace.SuiviTourImpl;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.melravel.topia.TopiaException;

/**
 * T1-T6: what a truck downloads.
 */
public class TourDownloadIT extends TruckTestSupport {

    /**
     * Lets a lambda that throws checked exceptions be handed to error(); the lambdas here drop the
     * service call's return value.
     */
    protected interface Call {
        void run() throws Exception;
    }

    /**
     * Returns null when the call succeeds, so an assertEquals against an error key also fails,
     * with null shown, if the service does not throw.
     */
    protected String error(Call call) {
        try {
            call.run();
            return null;
        } catch (Exception e) {
            return e.getMessage();
        }
    }

    /** T1: K2 is associated to its principal K1. */
    @Test
    public void principalAndAssociatedCamions() throws Exception {
        String k1 = camion("K1").getTopiaId();
        String k2 = camion("K2").getTopiaId();

        List<Camion> associes = serviceTour.getAssociatedCamionForPrincipalCamion(k1, null);
        assertEquals(1, associes.size());
        assertEquals(k2, associes.get(0).getTopiaId());
        // K2's principal is K1, the reverse of the association listed just above.
        assertEquals(k1, serviceTour.getPrincipalCamionWithCamionId(k2, null).getTopiaId());
        // K1 is itself a principal, so it has no principal and the call gives null rather than an
        // error.
        assertNull(serviceTour.getPrincipalCamionWithCamionId(k1, null));
        // The test code alone matches no camion, so the service throws with the unfound key.
        assertEquals("error.service.camion.unfound", error(() -> serviceTour.getAssociatedCamionForPrincipalCamion(code, null)));
    }

    /** T2: the drivers of K1, and a driver by id or by badge. */
    @Test
    public void chauffeurs() throws Exception {
        List<Chauffeur> chauffeurs = serviceTour.getChauffeursForCamion(camion("K1").getTopiaId(), null);
        assertEquals(1, chauffeurs.size());
        String id = chauffeurs.get(0).getTopiaId();
        assertEquals(code + "D", chauffeurs.get(0).getCode());
        // Both overloads, with and without the second argument, must return the same driver.
        assertEquals(id, serviceTour.getChauffeursWithId(id).getTopiaId());
        assertEquals(id, serviceTour.getChauffeursWithId(id, null).getTopiaId());
        // The driver is also found by code plus R, which differs from its own code, code plus D.
        assertEquals(id, serviceTour.getChauffeursWithTrigramme(code + "R").getTopiaId());
        assertEquals(id, serviceTour.getChauffeursWithTrigramme(code + "R", null).getTopiaId());
        // The test code alone matches no driver's trigramme, so the unfound key is expected.
        assertEquals("error.service.chauffeur.unfound", error(() -> serviceTour.getChauffeursWithTrigramme(code)));
    }

    /** T3: a label created by the truck is listed in its category, and is created once. */
    @Test
    public void labels() throws Exception {
        Label label = new LabelImpl();
        label.setCategorie(code);
        label.setId("a");
        label.setValeur("Valeur A");

        serviceTour.createLabel(label);

        List<Label> labels = serviceTour.getLabelListForCategorie(code);
        assertEquals(1, labels.size());
        assertEquals("Valeur A", labels.get(0).getValeur());
        // Creating the same label a second time throws with the already-exists key, and the
        // category above still held just one label.
        assertEquals("error.service.label.already.exists", error(() -> serviceTour.createLabel(label)));
    }

    /**
     * T4: the tours of K1, those changed since a time (none before a change, the change after a
     * report), and one tour.
     */
    @Test
    public void toursAndChangedTours() throws Exception {
        Tour tour = tour(1);
        assertEquals(Arrays.asList(tour.getTopiaId(), tour(2).getTopiaId()),
                serviceTour.getTopiaIDTourForCamion(code + "K1", null));
        // With no time given, the changes of both tours are listed in order: tour 1 as MODIF, tour
        // 2 as CREATE.
        assertEquals(Arrays.asList(TourTypeModif.MODIF, TourTypeModif.CREATE),
                serviceTour.getModifiedTopiaIDTourForCamionSince(code + "K1", null, null));
        // Taken before any change in this test, so the list just below must be empty.
        long since = System.currentTimeMillis();
        assertTrue(serviceTour.getModifiedTopiaIDTourForCamionSince(code + "K1", null, since).isEmpty());

        String suiviTourId = serviceSuivi.updateSuiviTour(tour.getTopiaId(), new SuiviTourImpl());
        // A tour report with synchronisation number 5 logs a MODIF for tour 1, which becomes the
        // only change after since.
        serviceSuivi.updateCRTour(suiviTourId, new CRTourImpl(), 5L);

        assertEquals(Arrays.asList(TourTypeModif.MODIF),
                serviceTour.getModifiedTopiaIDTourForCamionSince(code + "K1", null, since));
        Tour downloaded = serviceTour.getTourWhithId(tour.getTopiaId());
        assertEquals(1, downloaded.getNumero());
        // The downloaded tour carries its number and its two stops.
        assertEquals(2, downloaded.getEtapes().size());
        assertEquals("error.service.tour.unfound", error(() -> serviceTour.getTourWhithId(code)));
        // An unknown camion code fails here too, with the camion key rather than the tour key.
        assertEquals("error.service.camion.unfound", error(() -> serviceTour.getTopiaIDTourForCamion(code, null)));
    }

    /** T5: the product lines of a new tour have changed loading info until it is cleared. */
    @Test
    public void loadingInfo() throws Exception {
        String tourId = tour(1).getTopiaId();
        List<LigneProduit> produits = serviceTour.notifyInfoChargement(tourId);
        // A new tour's two product lines both report changed loading info; the first has
        // compartments 1-2.
        assertEquals(2, produits.size());
        assertEquals("1-2", produits.get(0).getInfoChargement().getCompartiments());

        serviceTour.clearInfoChargement(tourId);

        // After clearing, the same tour reports no product line with changed loading info.
        assertTrue(serviceTour.notifyInfoChargement(tourId).isEmpty());
        assertEquals("error.service.tour.unfound", error(() -> serviceTour.clearInfoChargement(code)));
    }

    /** T6: the truck's return to the factory is kept on the tour. */
    @Test
    public void returnToFactory() throws Exception {
        String tourId = tour(1).getTopiaId();
        Date arrivee = new Date();

        // The departure is one hour, 3600000 ms, before arrival; the factory is found by its code,
        // and 2 is passed as given.
        serviceTour.updateRetourUsine(new Date(arrivee.getTime() - 3600000), tourId,
                SandraDAOHelper.getUsineDAO(transaction).findByCode(code + "U").getTopiaId(), 2, arrivee);

        // The tour's return notification is the arrival date to the millisecond.
        assertEquals(arrivee.getTime(), serviceWeb.getTour(null, tourId).getNotificationRetourUsine().getTime());
    }
}
