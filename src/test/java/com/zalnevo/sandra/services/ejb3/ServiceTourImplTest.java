/*
 * Builds fresh entities in setup: a company with a unique code, a principal truck P with
 * associated truck A, a driver D with trigramme R as P's default driver, and tour 1 of P. The
 * tests check the lookups between trucks, drivers, labels and tours, and the list of tour changes
 * since a given time. They also cover the loading-info notification flags, the return-to-factory
 * update, and the message keys thrown for unknown ids or codes.
 */
package com.zalnevo.sandra.services.ejb3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zalnevo.sandra.SandraDAOHelper;
import com.zalnevo.sandra.entities.Camion;
import com.zalnevo.sandra.entities.CamionDAO;
import com.zalnevo.sandra.entities.Chauffeur;
import com.zalnevo.sandra.entities.Etape;
import com.zalnevo.sandra.entities.InfoChargement;
import com.zalnevo.sandra.entities.Label;
import com.zalnevo.sandra.entities.LabelImpl;
import com.zalnevo.sandra.entities.LigneProduit;
import com.zalnevo.sandra.entities.Societe;
import com.zalnevo.sandra.entities.Tour;
import com.zalnevo.sandra.entities.TourTypeModif;
import com.zalnevo.sandra.ibu.manager.SynchNumberManager;
import com.zalnevo.sandra.services.ServiceHelper;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.melravel.topia.TopiaContext;
import org.melravel.topia.TopiaException;

/**
 * The downloads of a truck, called through the overloads that take the transaction, against the
 * machine's PostgreSQL. Each test works in a transaction closed without commit.
 */
public class ServiceTourImplTest {

    /**
     * Unique for each test instance; every natural id and the label category start with it.
     */
    protected String code = "T" + System.nanoTime();

    protected ServiceTourImpl service = new ServiceTourImpl();

    protected TopiaContext transaction;

    protected Camion principal;

    protected Camion associe;

    protected Chauffeur chauffeur;

    protected Tour tour;

    @Before
    public void open() throws Exception {
        transaction = ServiceHelper.getRootContext().beginTransaction();
        // Company created by the code; findByCode(code) in the loading-info test finds it again.
        Societe societe = SandraDAOHelper.getSocieteDAO(transaction).createByNaturalId(code);
        CamionDAO camionDAO = SandraDAOHelper.getCamionDAO(transaction);
        principal = camionDAO.createByNaturalId(code + "P", societe);
        associe = camionDAO.createByNaturalId(code + "A", societe);
        // A is associated to P, so P is A's principal, and P itself has no principal.
        principal.addCamionsAssocies(associe);
        chauffeur = SandraDAOHelper.getChauffeurDAO(transaction).createByNaturalId(code + "D");
        chauffeur.setTrigramme(code + "R");
        // Only P gets D as a default driver, so A's driver list is empty.
        principal.addDefautChauffeurs(chauffeur);
        // Tour 1 of P dated now; A has no tour.
        tour = SandraDAOHelper.getTourDAO(transaction).create("camion", principal, "numero", 1,
                "dateLivraison", new Date());
    }

    @After
    public void close() throws Exception {
        transaction.closeContext();
    }

    protected LigneProduit newLigneProduit(Etape etape, int ordre, boolean notifier) throws Exception {
        // Creates a product line on the step with a loading info of quantity 5 whose notifier flag
        // is the given one; notifyInfoChargement lists only the lines whose flag is set.
        LigneProduit produit = SandraDAOHelper.getLigneProduitDAO(transaction).create("etape", etape, "ordre", ordre);
        InfoChargement infoChargement = SandraDAOHelper.getInfoChargementDAO(transaction).create(
                "notifier", notifier, "quantite", 5);
        produit.setInfoChargement(infoChargement);
        return produit;
    }

    @Test
    public void principalAndAssociatedCamions() throws Exception {
        // P lists A as associated, A's principal is P, and P has no principal, giving null.
        assertEquals(Arrays.asList(associe),
                service.getAssociatedCamionForPrincipalCamion(transaction, principal.getTopiaId(), null));
        assertSame(principal, service.getPrincipalCamionWithCamionId(transaction, associe.getTopiaId(), null));
        assertNull(service.getPrincipalCamionWithCamionId(transaction, principal.getTopiaId(), null));
    }

    @Test
    public void chauffeursOfACamionByIdAndByBadge() throws Exception {
        assertEquals(Arrays.asList(chauffeur),
                service.getChauffeursForCamion(transaction, principal.getTopiaId(), null));
        assertTrue(service.getChauffeursForCamion(transaction, associe.getTopiaId(), null).isEmpty());
        assertSame(chauffeur, service.getChauffeursWithId(transaction, chauffeur.getTopiaId()));
        assertSame(chauffeur, service.getChauffeursWithTrigramme(transaction, code + "R"));
        // The extra usine argument does not change the driver found by trigramme.
        assertSame(chauffeur, service.getChauffeursWithTrigramme(transaction, code + "R", "anyUsine"));
    }

    @Test
    public void labelsOfACategorieAndLabelCreation() throws Exception {
        Label label = new LabelImpl();
        label.setCategorie(code);
        label.setId("L1");
        label.setValeur("Valeur");
        service.createLabel(transaction, label);

        // The category is the unique code, so only this label is listed.
        assertEquals(Arrays.asList(label), service.getLabelListForCategorie(transaction, code));
        Label again = new LabelImpl();
        again.setCategorie(code);
        again.setId("L1");
        // A second label with the same category and id is refused with the key
        // error.service.label.already.exists.
        try {
            service.createLabel(transaction, again);
            fail("A label is created twice");
        } catch (TopiaException e) {
            assertEquals("error.service.label.already.exists", e.getMessage());
        }
    }

    @Test
    public void toursOfACamionAndThoseChangedSince() throws Exception {
        // Tours are looked up by truck code, not by topiaId.
        assertEquals(Arrays.asList(tour.getTopiaId()), service.getTopiaIDTourForCamion(transaction, code + "P", null));
        assertTrue(service.getTopiaIDTourForCamion(transaction, code + "A", null).isEmpty());
        assertSame(tour, service.getTourWhithId(transaction, tour.getTopiaId()));

        // One millisecond back, so a change recorded in the same millisecond still falls after
        // before.
        long before = System.currentTimeMillis() - 1;
        assertTrue(service.getModifiedTopiaIDTourForCamionSince(transaction, code + "P", null, before).isEmpty());
        // Records a MODIF change of the tour for truck P.
        SynchNumberManager.notifyTourChange(transaction, tour.getTopiaId(), principal.getTopiaId(), TourTypeModif.MODIF);

        assertEquals(Arrays.asList(TourTypeModif.MODIF),
                service.getModifiedTopiaIDTourForCamionSince(transaction, code + "P", null, before));
        // A null since gives every change, here the single MODIF.
        assertEquals(Arrays.asList(TourTypeModif.MODIF),
                service.getModifiedTopiaIDTourForCamionSince(transaction, code + "P", null, null));
        // A time a minute ahead has no change after it, so the list is empty.
        assertEquals(Collections.emptyList(), service.getModifiedTopiaIDTourForCamionSince(transaction,
                code + "P", null, System.currentTimeMillis() + 60000));
    }

    @Test
    public void loadingInfoOfATourAndReturnToFactory() throws Exception {
        // Step 1 of the tour for breeder E1 of the test's company.
        Etape etape = SandraDAOHelper.getEtapeDAO(transaction).createByNaturalId(1, tour,
                SandraDAOHelper.getEleveurDAO(transaction).createByNaturalId(
                        SandraDAOHelper.getSocieteDAO(transaction).findByCode(code), "E1"));
        LigneProduit changed = newLigneProduit(etape, 1, true);
        newLigneProduit(etape, 2, false);

        assertEquals(Arrays.asList(changed), service.notifyInfoChargement(transaction, tour.getTopiaId()));
        // Clearing resets the flag, so the next call finds nothing.
        service.clearInfoChargement(transaction, tour.getTopiaId());
        assertFalse(changed.getInfoChargement().isNotifier());
        assertTrue(service.notifyInfoChargement(transaction, tour.getTopiaId()).isEmpty());

        Date arrivee = new Date();
        // Departure one hour (3600000 ms) before arrival, with 2 as the fourth argument; the
        // arrival date becomes the tour's return notification.
        service.updateRetourUsine(transaction, new Date(arrivee.getTime() - 3600000), tour.getTopiaId(), null, 2, arrivee);
        assertEquals(arrivee, tour.getNotificationRetourUsine());
    }

    @Test
    public void wrongIds() throws Exception {
        // Each call catches its own TopiaException; a slot stays null if no exception is thrown,
        // and the final comparison then fails on that slot.
        String[] keys = new String[5];
        try {
            service.getTourWhithId(transaction, "wrong");
        } catch (TopiaException e) {
            keys[0] = e.getMessage();
        }
        try {
            service.notifyInfoChargement(transaction, "wrong");
        } catch (TopiaException e) {
            keys[1] = e.getMessage();
        }
        try {
            service.getChauffeursWithId(transaction, "wrong");
        } catch (TopiaException e) {
            keys[2] = e.getMessage();
        }
        try {
            // An unknown truck id gives the camion key, not a chauffeur key.
            service.getChauffeursForCamion(transaction, "wrong", null);
        } catch (TopiaException e) {
            keys[3] = e.getMessage();
        }
        try {
            // An unknown truck code also gives error.service.camion.unfound.
            service.getTopiaIDTourForCamion(transaction, code + "wrong", null);
        } catch (TopiaException e) {
            keys[4] = e.getMessage();
        }
        assertEquals(Arrays.asList("error.service.tour.unfound", "error.service.tour.unfound",
                "error.service.chauffeur.unfound", "error.service.camion.unfound", "error.service.camion.unfound"),
                Arrays.asList(keys));
    }
}
