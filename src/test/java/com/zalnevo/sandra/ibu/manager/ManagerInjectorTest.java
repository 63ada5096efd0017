/*
 * Runs ManagerInjector.injectIbus on four Ibu records inside a société made for this run. It then
 * reads back what the injection committed: tours, steps, product lines, eleveurs, camion and its
 * user, and that the record with no camion left nothing behind. createSociete commits the société
 * before the test, and cleanUp deletes everything the run made. All three use the one transaction
 * field, which cleanUp closes at the end. newIbu prefixes most codes with the run code, so cleanUp
 * can find them again, including the orders, through a LIKE query.
 */
package com.zalnevo.sandra.ibu.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zalnevo.sandra.SandraDAOHelper;
import com.zalnevo.sandra.SandraSchedulerConfigHelper;
import com.zalnevo.sandra.entities.Camion;
import com.zalnevo.sandra.entities.Commande;
import com.zalnevo.sandra.entities.Eleveur;
import com.zalnevo.sandra.entities.Etape;
import com.zalnevo.sandra.entities.InfoAccess;
import com.zalnevo.sandra.entities.LigneProduit;
import com.zalnevo.sandra.entities.Societe;
import com.zalnevo.sandra.entities.Tour;
import com.zalnevo.sandra.entities.UserIndicateurs;
import com.zalnevo.sandra.entities.synchro.Log;
import com.zalnevo.sandra.ibu.MigrationContext;
import com.zalnevo.sandra.ibu.csv.bean.Ibu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.time.DateUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.melravel.topia.TopiaContext;
import org.melravel.topia.TopiaSecurityDAOHelper;
import org.melravel.topia.taas.TaasUtil;
import org.melravel.topia.taas.entities.TaasUser;

/**
 * IBU lines injected as IBU does it, against the machine's PostgreSQL. The test works in its own
 * société (unique code) and deletes what the injection committed.
 */
public class ManagerInjectorTest {

    /**
     * A nanoTime-based code keeps this run's société, orders, usine, chauffeur and user logins
     * apart from rows left by other runs.
     */
    protected String code = "T" + System.nanoTime();

    /**
     * Truncated to midnight so it can be compared by getTime with the tour's stored delivery date.
     */
    protected Date dateLivraison = DateUtils.truncate(new Date(), Calendar.DATE);

    protected TopiaContext transaction;

    @Before
    public void createSociete() throws Exception {
        // This transaction stays open through the test and cleanUp; the société is committed here,
        // before injectIbus runs.
        transaction = SandraSchedulerConfigHelper.getSchedulerRootContext().beginTransaction();
        SandraDAOHelper.getSocieteDAO(transaction).createByNaturalId(code);
        transaction.commitTransaction();
    }

    /**
     * Builds one record for camion K1. The eleveur code is not prefixed, because eleveurs are
     * looked up per société, but their name and town are. The quantity to load is 10 ×
     * ordreChargement, so ordreChargement 2 gives 20.
     */
    protected Ibu newIbu(String commande, String eleveur, int tourNumero, int ordreChargement) {
        Ibu ibu = new Ibu();
        ibu.setSocieteCode(code);
        ibu.setCommandeCode(code + commande);
        ibu.setUsineCode(code + "U");
        ibu.setEleveurCode(eleveur);
        ibu.setEleveurRaisonSociale("GAEC " + eleveur + code);
        ibu.setEleveurVille("Ville " + code + eleveur);
        ibu.setCamionCode("K1");
        ibu.setChauffeurCode(code + "D");
        ibu.setTourNumero(tourNumero);
        ibu.setTourDateLivraison(dateLivraison);
        ibu.setProduitOrdreChargement(ordreChargement);
        ibu.setProduitOrdre(1);
        ibu.setProduitCode("P" + commande);
        ibu.setProduitQuantiteAChargee(10 * ordreChargement);
        ibu.setProduitSilo("S1");
        ibu.setProduitQuantiteLivree(5);
        return ibu;
    }

    @Test
    public void injectIbus() throws Exception {
        // The fourth record, for tour 3, has no camion code and is the one expected to fail.
        Ibu bad = newIbu("C4", "E3", 3, 1);
        bad.setCamionCode(null);
        MigrationContext context = new MigrationContext();
        // Tour 1 gets C1/E1 at loading order 1 and C2/E2 at order 2, tour 2 gets C3/E1, and the
        // bad record asks for tour 3.
        new ManagerInjector().injectIbus(context, Arrays.asList(newIbu("C1", "E1", 1, 1),
                newIbu("C2", "E2", 1, 2), newIbu("C3", "E1", 2, 1), bad));

        // Error numbers follow list position from 1: the bad record is 4, and C3 (3) must not be
        // reported.
        assertTrue(context.getInjectorErrorLineNumbers().contains(4));
        assertFalse(context.getInjectorErrorLineNumbers().contains(3));

        Societe societe = SandraDAOHelper.getSocieteDAO(transaction).findByCode(code);
        // nothing of the failed line stays
        assertNull(SandraDAOHelper.getEleveurDAO(transaction).findByNaturalId(societe, "E3"));
        assertNull(SandraDAOHelper.getCommandeDAO(transaction).findByProperties("numero", code + "C4"));
        // the truck's account is not signed in to with its login
        TaasUser user = TopiaSecurityDAOHelper.getTaasUserDAO(transaction).findByLogin(code + "-K1");
        // The camion's user password must not equal the hash of its own login.
        assertFalse(TaasUtil.hash(user.getLogin()).equals(user.getPassword()));
        Camion camion = SandraDAOHelper.getCamionDAO(transaction).findByNaturalId("K1", societe);
        assertTrue(camion.isActif());
        List<Tour> tours = SandraDAOHelper.getTourDAO(transaction).findAllByCamion(camion);
        // Only tours 1 and 2 exist; tour 3 from the failed record was not kept.
        assertEquals(2, tours.size());
        // Picks tour 1 without relying on the order in which findAllByCamion returns tours.
        Tour tour = tours.get(0).getNumero() == 1 ? tours.get(0) : tours.get(1);
        assertEquals(dateLivraison.getTime(), tour.getDateLivraison().getTime());
        assertEquals(code + "D", tour.getDefautChauffeur().getCode());
        assertNotNull(SandraDAOHelper.getLogDAO(transaction).findByTourTopiaID(tour.getTopiaId()));

        // Tour 1 has one step per record. Step ordre equals the record's ordreChargement, so ordre
        // 2 maps to E2, C2, PC2 and a quantity of 10 × 2 = 20.
        assertEquals(2, tour.getEtapes().size());
        for (Etape etape : tour.getEtapes()) {
            int ordre = etape.getOrdre();
            String eleveurCode = ordre == 1 ? "E1" : "E2";
            assertEquals(eleveurCode, etape.getEleveur().getCode());
            assertEquals(1, etape.getProduits().size());
            LigneProduit produit = etape.getProduits().iterator().next();
            assertEquals(code + (ordre == 1 ? "C1" : "C2"), produit.getCommande().getNumero());
            assertEquals(ordre == 1 ? "PC1" : "PC2", produit.getCode());
            assertEquals(10 * ordre, produit.getQuantiteACharger());
            assertEquals(code + "U", produit.getUsine().getCode());
            assertEquals("S1", produit.getSilo().getNomAcces());
            // The delivered quantity of 5 from newIbu is stored on the line's loading info.
            assertEquals(5, produit.getInfoChargement().getQuantite());
        }

        // E1 appears on two records (tours 1 and 2), both with silo S1, yet it has a single active
        // silo access.
        Eleveur eleveur = SandraDAOHelper.getEleveurDAO(transaction).findByNaturalId(societe, "E1");
        assertEquals("GAEC E1" + code, eleveur.getRaisonSociale());
        assertEquals("Ville " + code + "E1", eleveur.getVille());
        assertNotNull(eleveur.getAccesEleveur());
        assertEquals(1, eleveur.getActiveAccesSilo().size());
    }

    /**
     * Deletes the tours (with their steps, lines and loading info), the camions and their users,
     * the eleveurs and their accesses, the orders, the usine, the chauffeur and the société.
     */
    @After
    public void cleanUp() throws Exception {
        // Deletes children before the rows they point to. For each camion it removes each tour's
        // Log, then the tour, then the user's indicators, user and principal named
        // code-camionCode, then the camion.
        Societe societe = SandraDAOHelper.getSocieteDAO(transaction).findByCode(code);
        for (Camion camion : SandraDAOHelper.getCamionDAO(transaction).findAllBySociete(societe)) {
            for (Tour tour : SandraDAOHelper.getTourDAO(transaction).findAllByCamion(camion)) {
                Log log = SandraDAOHelper.getLogDAO(transaction).findByTourTopiaID(tour.getTopiaId());
                if (log != null) {
                    SandraDAOHelper.getLogDAO(transaction).delete(log);
                }
                SandraDAOHelper.getTourDAO(transaction).delete(tour);
            }
            TaasUser user = TopiaSecurityDAOHelper.getTaasUserDAO(transaction).findByLogin(code + "-" + camion.getCode());
            UserIndicateurs indicateurs = SandraDAOHelper.getUserIndicateursDAO(transaction).findByTaasUser(user);
            SandraDAOHelper.getUserIndicateursDAO(transaction).delete(indicateurs);
            TopiaSecurityDAOHelper.getTaasUserDAO(transaction).delete(user);
            TopiaSecurityDAOHelper.getTaasPrincipalDAO(transaction).delete(
                    TopiaSecurityDAOHelper.getTaasPrincipalDAO(transaction).findByName(code + "-" + camion.getCode()));
            SandraDAOHelper.getCamionDAO(transaction).delete(camion);
        }
        // Commits the camion part before eleveurs and the rest are deleted.
        transaction.commitTransaction();
        for (Eleveur eleveur : SandraDAOHelper.getEleveurDAO(transaction).findAllBySociete(societe)) {
            // Accesses are copied out before the eleveur is deleted and are removed after it, once
            // nothing refers to them.
            List<InfoAccess> accesses = new ArrayList<InfoAccess>(eleveur.getAccesSilos());
            accesses.add(eleveur.getAccesEleveur());
            SandraDAOHelper.getEleveurDAO(transaction).delete(eleveur);
            for (InfoAccess access : accesses) {
                SandraDAOHelper.getInfoAccessDAO(transaction).delete(access);
            }
        }
        // The run code prefix finds every order of this run, without listing them one by one.
        List<Commande> commandes = transaction.findAll("FROM " + Commande.class.getName()
                + " c WHERE c.numero LIKE :numero", "numero", code + "%");
        for (Commande commande : commandes) {
            SandraDAOHelper.getCommandeDAO(transaction).delete(commande);
        }
        SandraDAOHelper.getUsineDAO(transaction).delete(SandraDAOHelper.getUsineDAO(transaction).findByCode(code + "U"));
        SandraDAOHelper.getChauffeurDAO(transaction).delete(
                SandraDAOHelper.getChauffeurDAO(transaction).findByNaturalId(code + "D"));
        SandraDAOHelper.getSocieteDAO(transaction).delete(societe);
        transaction.commitTransaction();
        transaction.closeContext();
    }
}
