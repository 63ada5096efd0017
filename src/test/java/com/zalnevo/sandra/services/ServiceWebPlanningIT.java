/*
 * Tests the tour, step, loading, company and carrier reads and writes as two callers, comparing
 * what the administrator sees with what the company's user sees. The class sets up company B
 * before any test and removes, after all tests, what the tests create. That covers companies B and
 * M (the renamed company of the company test), every carrier and every factory loading config
 * whose code matches the run's code. The tests do not depend on their order.
 */
package com.zalnevo.sandra.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zalnevo.sandra.SandraDAOHelper;
import com.zalnevo.sandra.entities.Camion;
import com.zalnevo.sandra.entities.ChargementUsineConfig;
import com.zalnevo.sandra.entities.Etape;
import com.zalnevo.sandra.entities.LigneProduit;
import com.zalnevo.sandra.entities.Societe;
import com.zalnevo.sandra.entities.SocieteImpl;
import com.zalnevo.sandra.entities.Tour;
import com.zalnevo.sandra.entities.Transporteur;
import com.zalnevo.sandra.entities.TransporteurImpl;
import com.zalnevo.sandra.entities.Usine;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.melravel.topia.TopiaContext;

/**
 * Tour search, steps, loading planning, companies and carriers (W9-W13), called remotely by the
 * administrator (no profile: sees everything) and by the user of the company (sees its own), on
 * the data of ServiceWebTestSupport plus a second company B with one tour on the same day.
 */
public class ServiceWebPlanningIT extends ServiceWebTestSupport {

    /**
     * The format parses in the JVM's default time zone, so the dates are local midnights or local
     * end-of-day times.
     */
    protected static final SimpleDateFormat FORMAT = new SimpleDateFormat("dd/MM/yyyy HH:mm");

    /**
     * Midnight of 15/01/2027, used as both bounds of every tour search on the test day.
     */
    protected static Date day;

    /**
     * The id of B's tour, kept so that the class cleanup can delete it.
     */
    protected static String tourB;

    @BeforeClass
    public static void companyB() throws Exception {
        day = FORMAT.parse("15/01/2027 00:00");
        TopiaContext transaction = begin();
        try {
            Societe societe = SandraDAOHelper.getSocieteDAO(transaction).createByNaturalId(code + "B");
            Camion camion = SandraDAOHelper.getCamionDAO(transaction).createByNaturalId("KB", societe);
            // Number 9 sets B's tour apart from the company's tours 1 and 2.
            tourB = SandraDAOHelper.getTourDAO(transaction).create("dateLivraison", day, "numero", 9,
                    "camion", camion, "actif", true).getTopiaId();
            transaction.commitTransaction();
        } finally {
            transaction.closeContext();
        }
    }

    @AfterClass
    public static void deleteCompanyB() throws Exception {
        TopiaContext transaction = begin();
        try {
            // The tour goes first, since it refers to B's camion, which is deleted before its
            // company.
            SandraDAOHelper.getTourDAO(transaction).delete(SandraDAOHelper.getTourDAO(transaction).findByTopiaId(tourB));
            // Company M is the one that w12Societes creates and renames; each company's camions
            // are deleted before the company itself.
            for (String societe : Arrays.asList(code + "B", code + "M")) {
                for (Object camion : transaction.findAll("FROM " + Camion.class.getName() + " c WHERE c.societe.code = :c",
                        "c", societe)) {
                    SandraDAOHelper.getCamionDAO(transaction).delete((Camion) camion);
                }
                SandraDAOHelper.getSocieteDAO(transaction).delete(SandraDAOHelper.getSocieteDAO(transaction).findByCode(societe));
            }
            // like() picks every carrier and config of this run by its code, including the carrier
            // that w13Transporteurs creates.
            for (Transporteur transporteur : like(transaction, Transporteur.class, "code", code)) {
                SandraDAOHelper.getTransporteurDAO(transaction).delete(transporteur);
            }
            for (ChargementUsineConfig config : like(transaction, ChargementUsineConfig.class, "usine.code", code)) {
                SandraDAOHelper.getChargementUsineConfigDAO(transaction).delete(config);
            }
            transaction.commitTransaction();
        } finally {
            transaction.closeContext();
        }
    }

    protected static String societeB() throws Exception {
        // Looked up on each call rather than stored, since only the tour id is kept from the
        // setup.
        return find(Societe.class, "code", code + "B").get(0).getTopiaId();
    }

    /** The sorted numbers of the tours. */
    protected static List<Integer> numeros(List<Tour> tours) {
        List<Integer> result = new ArrayList<Integer>();
        for (Tour tour : tours) {
            result.add(tour.getNumero());
        }
        Collections.sort(result);
        return result;
    }

    @Test
    public void w09Tours() throws Exception {
        // On the test day, the administrator counts 2 tours for the company and 1 for B.
        assertEquals(2, admin.getToursCount(null, day, day, true, true, societeId, null, null, null));
        assertEquals(1, admin.getToursCount(null, day, day, true, true, societeB(), null, null, null));
        // no tour is followed yet: all are planned, none is finished
        assertEquals(0, admin.getToursCount(null, day, day, false, true, societeId, null, null, null));
        // With no company filter, the administrator's list also holds B's tour.
        assertTrue(ids(admin.getTours(null, day, day, true, true, null, null, null, null)).contains(tourB));
        // The company's user gets only its own tours, numbers 1 and 2, without passing a company.
        List<Tour> own = societeUser.getTours(null, day, day, true, true, null, null, null, null);
        assertEquals(Arrays.asList(1, 2), numeros(own));
        assertEquals(2, societeUser.getToursCount(null, day, day, true, true, null, null, null, null));
        // Sorting by numero with flag 1 puts tour 2 before tour 1, so the flag means descending
        // order.
        List<Tour> paged = admin.getTours(null, day, day, true, true, societeId, null, null, null, 0, 10, "numero", 1);
        assertEquals(Arrays.asList(2, 1), Arrays.asList(paged.get(0).getNumero(), paged.get(1).getNumero()));
        assertEquals(9, admin.getTour(null, tourB).getNumero());
        // B's tour reads as unknown to the company's user, just like a made-up id read by the
        // administrator.
        assertLogic("error.service.tour.unfound", () -> societeUser.getTour(null, tourB));
        assertLogic("error.service.tour.unfound", () -> admin.getTour(null, "wrong"));
        assertEquals(Arrays.asList(1, 2),
                numeros(societeUser.getToursByCamionAndDates(null, camion("K1").getTopiaId(), day, day)));
    }

    /** getEtape has a context parameter: with null, the interceptor opens one. */
    @Test
    public void w10Etapes() throws Exception {
        Etape etape = find(Etape.class, "eleveur", eleveur("E1")).get(0);
        // getEtape returns a pair: the step on the left, with its breeder, and nothing on the
        // right for this step.
        assertEquals("E1", admin.getEtape(null, etape.getTopiaId()).getLeft().getEleveur().getCode());
        assertNull(admin.getEtape(null, etape.getTopiaId()).getRight());
        assertLogic("error.service.etape.unfound", () -> admin.getEtape(null, "wrong"));
        Date from = FORMAT.parse("01/01/2027 00:00");
        Date to = FORMAT.parse("31/01/2027 00:00");
        String e1 = eleveur("E1").getTopiaId();
        // E1 has one step in January; with both bounds on 31/01, the count drops to 0.
        assertEquals(1, admin.getEtapesByEleveursCount(null, from, to, e1));
        assertEquals(etape.getTopiaId(),
                societeUser.getEtapesByEleveurs(null, from, to, e1, 0, 10, null, 0).get(0).getLeft().getTopiaId());
        assertEquals(0, admin.getEtapesByEleveursCount(null, to, to, e1));
    }

    @Test
    public void w11Loading() throws Exception {
        String usine = find(Usine.class, "code", code + "U1").get(0).getTopiaId();
        Date from = FORMAT.parse("14/01/2027 00:00");
        Date to = FORMAT.parse("15/01/2027 23:59");
        // Tour 1 is picked by number, because the service returns the tours in no fixed order.
        Tour tour1 = societeUser.getTours(null, day, day, true, true, null, null, null, null).stream()
                .filter(tour -> tour.getNumero() == 1).findFirst().get();
        // one row per product line of the factory: tour 1 has two
        assertEquals(Arrays.asList(1, 1, 2), numeros(societeUser.getLoading(null, from, to, usine)));
        // A window made only of the instant 15/01 23:59 holds no loading.
        assertTrue(admin.getLoading(null, to, to, usine).isEmpty());

        List<LigneProduit> produits = admin.getProduitsLoading(null, usine, tour1.getTopiaId());
        assertEquals(2, produits.size());
        LigneProduit produit = produits.get(0);
        assertFalse(produit.getDisponible());
        admin.saveProduitDisponible(null, produit.getTopiaId(), true);
        for (LigneProduit saved : admin.getProduitsLoading(null, usine, tour1.getTopiaId())) {
            // Only the changed line becomes available; every other line of the tour stays false.
            assertEquals(saved.equals(produit), saved.getDisponible());
        }
        assertLogic("error.service.ligneproduit.unfound", () -> admin.saveProduitDisponible(null, "wrong", true));
        // A product line with no follow-up yet returns null.
        assertNull(admin.getSuiviProduit(null, produit));

        ChargementUsineConfig config = admin.getChargementUsineConfigForUsine(null, usine);
        // The seeded config gives 25 hours and current position 40.
        assertEquals(Arrays.asList(25, 40), Arrays.asList(config.getNombreHeures(), config.getPositionHeureActuelle()));
        config.setNombreHeures(12);
        String id = admin.saveChargementUsineConfig(null, config).getTopiaId();
        assertEquals(12, admin.getChargementUsineConfig(null, id).getNombreHeures());
        // The saved config keeps the factory config's id, so the save updated that config instead
        // of adding one.
        assertEquals(id, admin.getChargementUsineConfigForUsine(null, usine).getTopiaId());
        assertLogic("error.service.factory.unfound", () -> admin.getChargementUsineConfigForUsine(null, "wrong"));
    }

    @Test
    public void w12Societes() throws Exception {
        // The company's user sees only its own company, with and without paging.
        assertEquals(Collections.singletonList(societeId), ids(societeUser.getSocietes(null)));
        assertEquals(Collections.singletonList(societeId), ids(societeUser.getSocietes(null, 0, 10, "code", 0)));
        assertTrue(ids(admin.getSocietes(null)).containsAll(Arrays.asList(societeId, societeB())));
        assertEquals(code, societeUser.getSociete(null, societeId).getCode());
        assertLogic("error.service.societe.unfound", () -> societeUser.getSociete(null, societeB()));
        assertLogic("error.service.societe.unfound", () -> admin.getSociete(null, "wrong"));
        Societe societe = new SocieteImpl();
        societe.setCode(code + "N");
        assertEquals(code + "N", admin.getSociete(null, admin.saveSociete(null, societe).getTopiaId()).getCode());
        // Saving the same object again, with the code it already used, fails with already.exists.
        assertLogic("error.service.societe.already.exists", () -> admin.saveSociete(null, societe));
        Societe renamed = find(Societe.class, "code", code + "N").get(0);
        renamed.setCode(code + "M");
        // Renaming the loaded company is an update; the new code, M, is what the class cleanup
        // deletes.
        assertEquals(code + "M", admin.getSociete(null, admin.saveSociete(null, renamed).getTopiaId()).getCode());
    }

    @Test
    public void w13Transporteurs() throws Exception {
        // The carrier linked to this run's company, created with the seeded data.
        String tr1 = find(Transporteur.class, "societe.code", code).get(0).getTopiaId();
        assertTrue(ids(admin.getTransporteurs(null)).contains(tr1));
        // the company profile does not narrow the carriers
        assertTrue(ids(societeUser.getTransporteurs(null, 0, 1000, "code", 0)).contains(tr1));
        Transporteur transporteur = new TransporteurImpl();
        transporteur.setCode(code + "T");
        transporteur.setName("Transports Deux");
        Transporteur saved = admin.saveTransporteur(null, transporteur);
        assertEquals("Transports Deux", admin.getTransporteur(null, saved.getTopiaId()).getName());
        saved.setName("Transports Trois");
        // The returned entity carries its id, so the second save renames the same carrier.
        admin.saveTransporteur(null, saved);
        assertEquals("Transports Trois", admin.getTransporteur(null, saved.getTopiaId()).getName());
        // The unsaved carrier object still holds the code the first save used, so saving it again
        // fails.
        assertLogic("error.service.transporteur.already.exists", () -> admin.saveTransporteur(null, transporteur));
        assertLogic("error.service.transporteur.unfound", () -> admin.getTransporteur(null, "wrong"));
    }
}
