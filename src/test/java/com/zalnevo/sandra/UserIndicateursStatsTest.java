/*
 * Builds a few breeders, a silo, stops and product lines for one camion, then checks the list of
 * twenty integers that UserIndicateursStats computes for it. Each test gets a transaction in open
 * and loses it in close. newEtape creates one tour dated a chosen number of days back, with one
 * stop on it, so the test controls which deliveries count as recent.
 */
package com.zalnevo.sandra;

import static org.junit.Assert.assertEquals;

import com.zalnevo.sandra.entities.Camion;
import com.zalnevo.sandra.entities.Eleveur;
import com.zalnevo.sandra.entities.EleveurDAO;
import com.zalnevo.sandra.entities.Etape;
import com.zalnevo.sandra.entities.InfoAccess;
import com.zalnevo.sandra.entities.InfoAccessDAO;
import com.zalnevo.sandra.entities.InfoAccessEtat;
import com.zalnevo.sandra.entities.Societe;
import com.zalnevo.sandra.entities.Tour;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.time.DateUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.melravel.topia.TopiaContext;

/**
 * The figures of a camion over a small data set, in a transaction closed without commit.
 */
public class UserIndicateursStatsTest {

    protected TopiaContext transaction;

    @Before
    public void open() throws Exception {
        // Each test gets its own transaction from the scheduler's root context, and every DAO
        // below is bound to it.
        transaction = SandraSchedulerConfigHelper.getSchedulerRootContext().beginTransaction();
    }

    @After
    public void close() throws Exception {
        // JUnit runs this even when the test fails, so a failed test also leaves no rows behind.
        transaction.closeContext();
    }

    /**
     * Creates tour number ordre of the camion, dated daysAgo days before now, and a stop of the
     * same order on it; daysAgo 60, for example, puts the tour about two months back.
     */
    protected Etape newEtape(Camion camion, int daysAgo, int ordre, Eleveur eleveur) throws Exception {
        Tour tour = SandraDAOHelper.getTourDAO(transaction).create("camion", camion, "numero", ordre,
                "dateLivraison", DateUtils.addDays(new Date(), -daysAgo));
        return SandraDAOHelper.getEtapeDAO(transaction).createByNaturalId(ordre, tour, eleveur);
    }

    @Test
    public void figuresOfTheBreedersAndSilosDeliveredLastMonth() throws Exception {
        // The nanosecond suffix keeps the societe code unique, so runs against the same database
        // don't clash on its natural id.
        Societe societe = SandraDAOHelper.getSocieteDAO(transaction).createByNaturalId("T" + System.nanoTime());
        Camion camion = SandraDAOHelper.getCamionDAO(transaction).createByNaturalId("C1", societe);
        EleveurDAO eleveurDAO = SandraDAOHelper.getEleveurDAO(transaction);
        InfoAccessDAO infoAccessDAO = SandraDAOHelper.getInfoAccessDAO(transaction);

        // A: GPS locked, red access filled for access; B: no GPS, access not filled in, equipment
        // filled; C: delivered two months ago only
        Eleveur a = eleveurDAO.createByNaturalId(societe, "A");
        a.setTomtomGPS(SandraDAOHelper.getPointGPSDAO(transaction).create());
        a.setNbTomTomGPSModif(4);
        a.setAccesEleveur(infoAccessDAO.create("niveauSecurite", 2, "accesSilo", "porte"));
        Eleveur b = eleveurDAO.createByNaturalId(societe, "B");
        b.setAccesEleveur(infoAccessDAO.create("niveauSecurite", -1, "modeChargement", "soufflerie"));
        Eleveur c = eleveurDAO.createByNaturalId(societe, "C");

        // silo of A: GPS locked, black, delivered twice
        InfoAccess silo = infoAccessDAO.create("niveauSecurite", 3, "accesSilo", "pied de silo",
                "etat", InfoAccessEtat.INFOACCESS_VERROU, "eleveur", a);
        silo.setGps(SandraDAOHelper.getPointGPSDAO(transaction).create());

        // A gets stops 2 and 5 days back, B one stop 2 days back and C one stop 60 days back, so
        // only C's delivery falls outside the last month.
        Etape etapeA = newEtape(camion, 2, 1, a);
        newEtape(camion, 2, 2, b);
        newEtape(camion, 60, 3, c);
        Etape etapeA2 = newEtape(camion, 5, 4, a);
        SandraDAOHelper.getLigneProduitDAO(transaction).create("etape", etapeA, "silo", silo);
        SandraDAOHelper.getLigneProduitDAO(transaction).create("etape", etapeA2, "silo", silo);
        // A third product line on A's second stop, this one with no silo.
        SandraDAOHelper.getLigneProduitDAO(transaction).create("etape", etapeA2);

        // aquireDatas is given the same uncommitted transaction, so it sees the rows created
        // above.
        List<Integer> figures = new UserIndicateursStats(camion).aquireDatas(transaction);

        // The figures are compared as one ordered list, so any change in their order or count
        // fails this assertion.
        assertEquals(Arrays.asList(
                2, 1, 1, 1, 0, 0, 1, 0, 1, 1,
                1, 1, 1, 0, 0, 0, 0, 1, 1, 0), figures);
    }
}
