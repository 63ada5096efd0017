/*
 * Tests ServiceWeb's factories, drivers and trucks through the two remote sessions that
 * ServiceWebTestSupport opens: the administrator and the company's user. Each test reads rows
 * injected before the class, then makes or changes rows and reads them back, sometimes through the
 * other session. Each test ends by checking the LogicException key for a duplicate code and for an
 * unknown id. The codes() helper sorts the codes it collects, so list assertions do not depend on
 * the order the service returns.
 */
package com.zalnevo.sandra.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zalnevo.sandra.entities.Camion;
import com.zalnevo.sandra.entities.CamionImpl;
import com.zalnevo.sandra.entities.Chauffeur;
import com.zalnevo.sandra.entities.ChauffeurImpl;
import com.zalnevo.sandra.entities.Usine;
import com.zalnevo.sandra.entities.UsineImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/**
 * ServiceWeb's factories, drivers, trucks and principal trucks (W14-W17), called remotely.
 */
public class ServiceWebReferenceIT extends ServiceWebTestSupport {

    /** W14: a factory is made, found again, changed; codes are unique. */
    @Test
    public void usines() throws Exception {
        // U1 is the factory injected from CSV before the class; the run's code prefix keeps it
        // apart from other rows in the host.
        assertTrue(codes(admin.getUsines(null)).contains(code + "U1"));
        Usine usine = new UsineImpl();
        usine.setCode(code + "U2");
        usine.setVille("Brest");
        // The returned entity is kept because it carries the topiaId, so the second save updates
        // that row instead of making another; the company's user then reads it back by that id.
        usine = admin.saveUsine(null, usine);
        usine.setVille("Quimper");
        admin.saveUsine(null, usine);
        assertEquals("Quimper", societeUser.getUsine(null, usine.getTopiaId()).getVille());
        // Paged read: offset 0, at most 1000 rows, sorted on code, so U2 must appear among the
        // company user's factories.
        assertTrue(codes(societeUser.getUsines(null, 0, 1000, "code", 0)).contains(code + "U2"));

        Usine twin = new UsineImpl();
        twin.setCode(code + "U1");
        // The twin reuses U1's code, so the save must fail; the lambda defers the call so that
        // assertLogic can catch the exception.
        assertLogic("error.service.factory.already.exists", () -> admin.saveUsine(null, twin));
        assertLogic("error.service.factory.unfound", () -> admin.getUsine(null, "wrong"));
    }

    /** W15: a driver is made, trucks are given to him and taken back. */
    @Test
    public void chauffeurs() throws Exception {
        // D1 is the driver injected with K1 in its CAM1 column.
        assertTrue(codes(societeUser.getChauffeurs(null)).contains(code + "D1"));
        Chauffeur chauffeur = new ChauffeurImpl();
        chauffeur.setCode(code + "D2");
        chauffeur.setNom("Durand");
        chauffeur.setTrigramme("DLU");
        String id = admin.saveChauffeur(null, chauffeur).getTopiaId();
        assertEquals("Durand", admin.getChauffeur(null, id).getNom());

        // The truck ids come from a direct database read, not from the service.
        String k2 = camion("K2").getTopiaId();
        String k3 = camion("K3").getTopiaId();
        admin.addCamionsToChauffeur(null, id, k2);
        admin.addCamionsToChauffeur(null, id, k3);
        // codes() sorts, so the order in which the trucks were added does not matter, but the
        // expected list must be written sorted.
        assertEquals(Arrays.asList("K2", "K3"), codes(admin.getChauffeur(null, id).getCamions()));
        // Only K2 is taken back; K3 stays with the driver.
        admin.deleteCamionsToChauffeur(null, id, k2);
        assertEquals(Arrays.asList("K3"), codes(admin.getChauffeur(null, id).getCamions()));

        Chauffeur twin = new ChauffeurImpl();
        twin.setCode(code + "D1");
        assertLogic("error.service.chauffeur.already.exists", () -> admin.saveChauffeur(null, twin));
        assertLogic("error.service.chauffeur.unfound", () -> admin.getChauffeur(null, "wrong"));
    }

    /** W16: the company's user sees its trucks only; a new truck gets its user; trucks are put off. */
    @Test
    public void camions() throws Exception {
        List<Camion> all = admin.getCamions(null);
        List<Camion> own = societeUser.getCamions(null);
        // Every truck the company's user receives must belong to this run's company.
        for (Camion camion : own) {
            assertEquals(code, camion.getSociete().getCode());
        }
        assertEquals(Arrays.asList("K1", "K2", "K3"), codes(own));
        // The administrator's list spans all companies, so it can only be as large or larger.
        assertTrue(all.size() >= own.size());

        Camion camion = new CamionImpl();
        camion.setCode("K4");
        camion.setNombreCompartiments(3);
        camion.setSociete(admin.getSociete(null, societeId));
        // The carrier is borrowed from K1, so the new truck shares TR1.
        camion.setTransporteur(camion("K1").getTransporteur());
        String id = societeUser.saveCamion(null, camion).getTopiaId();
        assertEquals(3, admin.getCamion(null, id).getNombreCompartiments());
        // Saving a truck gives it a user whose login is the company code, a dash and the truck
        // code; for a run code w42, K4 gets "w42-K4".
        assertEquals(code + "-K4", admin.getCamion(null, id).getUserIndicateurs().getTaasUser().getLogin());

        // K4 is set inactive, so the list read with false holds K4 alone, and the paged list read
        // with true leaves it out.
        admin.setActifCamion(null, id, false);
        assertEquals(Arrays.asList("K4"), codes(admin.getCamions(null, societeId, false)));
        assertFalse(codes(admin.getCamions(null, societeId, true, 0, 100, "code", 0)).contains("K4"));

        // The object built above still carries code K4 for the company, so saving it again clashes
        // with the stored truck.
        assertLogic("error.service.camion.already.exists", () -> admin.saveCamion(null, camion));
        assertLogic("error.service.camion.unfound", () -> admin.getCamion(null, "wrong"));
    }

    /** W17: K1 is principal, K2 its associate; K3 is associated to K1. */
    @Test
    public void camionsPrincipaux() throws Exception {
        String k1 = camion("K1").getTopiaId();
        String k3 = camion("K3").getTopiaId();
        // K2 was injected with K1 in its codePrincipal column, which keeps it out of the principal
        // list.
        List<String> principaux = codes(societeUser.getCamionsPrincipaux(null));
        assertTrue(principaux.contains("K1"));
        assertFalse(principaux.contains("K2"));
        assertEquals("K1", admin.getCamionPrincipal(null, camion("K2").getTopiaId()).getCode());
        // A truck with no principal gives null rather than an exception.
        assertNull(admin.getCamionPrincipal(null, k1));

        // the interface's order: the principal truck, then the truck
        admin.addCamionToCamionPrincipal(null, k1, k3);
        // After the association, K3 reports K1 as its principal and is not listed among the
        // principal trucks.
        assertEquals("K1", admin.getCamionPrincipal(null, k3).getCode());
        assertFalse(codes(societeUser.getCamionsPrincipaux(null)).contains("K3"));
        assertLogic("error.service.camion.unfound", () -> admin.getCamionPrincipal(null, "wrong"));
    }

    /**
     * Only factories, drivers and trucks are handled; any other element would fail the cast to
     * Camion. Sorting turns the result into a stable list for equality checks.
     */
    protected static List<String> codes(Collection<?> entities) {
        List<String> result = new ArrayList<String>();
        for (Object entity : entities) {
            String value = entity instanceof Usine ? ((Usine) entity).getCode()
                    : entity instanceof Chauffeur ? ((Chauffeur) entity).getCode() : ((Camion) entity).getCode();
            result.add(value);
        }
        Collections.sort(result);
        return result;
    }
}
