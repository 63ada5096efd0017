/*
 * Drives the breeder calls of the remote service as two callers, the administrator and the
 * company's user, and checks each result through a fresh read rather than the object it passed in.
 * The tests share the seeded data, and changes made by one test stay for the tests after it: E3's
 * name and GPS, and E1's silo. Small static helpers turn entities into sorted codes or lock
 * logins, and build JTS points and UTF-8 streams, so that the assertions compare plain lists and
 * values.
 */
package com.zalnevo.sandra.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.Point;
import com.zalnevo.sandra.entities.ActionSecurite;
import com.zalnevo.sandra.entities.ActionSecuriteImpl;
import com.zalnevo.sandra.entities.Eleveur;
import com.zalnevo.sandra.entities.EleveursDoublons;
import com.zalnevo.sandra.entities.InfoAccess;
import com.zalnevo.sandra.entities.InfoAccessEtat;
import com.zalnevo.sandra.entities.Note;
import com.zalnevo.sandra.entities.NoteImpl;
import com.zalnevo.sandra.entities.sig.PointGPS;
import com.zalnevo.sandra.entities.sig.PointGPSImpl;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.mail.internet.InternetAddress;

import org.apache.commons.io.IOUtils;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.melravel.topia.taas.entities.TaasUser;

/**
 * ServiceWeb's breeders, their GPS, silos, security actions, notes and duplicates (W18-W22, W27),
 * called remotely (notes' files through the local view). The duplicate test runs last: it deletes
 * breeder E2.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ServiceWebBreederIT extends ServiceWebTestSupport {

    /**
     * One factory with JTS defaults builds every point of the tests; point() is its only user.
     */
    protected static final GeometryFactory GEOMETRY = new GeometryFactory();

    /** W18: the company's user sees its breeders only; search, count, edit. */
    @Test
    public void w18Eleveurs() throws Exception {
        // With a null context, getEleveurs returns only the breeders the caller may see; codes()
        // sorts them, so the service's order does not matter.
        List<Eleveur> own = societeUser.getEleveurs(null);
        assertEquals(Arrays.asList("E1", "E2", "E3"), codes(own));
        // The administrator's ids include the company's; removing those leaves breeders of other
        // companies, and the loop probes up to two of them.
        List<String> all = ids(admin.getEleveurs(null));
        assertTrue(all.containsAll(ids(own)));
        all.removeAll(ids(own));
        // Math.min keeps subList in range when the base holds fewer than two foreign breeders;
        // with none, the loop does nothing.
        for (String other : all.subList(0, Math.min(2, all.size()))) {
            // A breeder of another company gives the company's user the same error key that the
            // administrator gets for a made-up id.
            assertLogic("error.service.eleveur.unfound", () -> societeUser.getEleveur(null, other));
        }

        // The name search "DUPON" matches E1 and E2, the Dupont and Dupond rows of the duplicate
        // export, but not E3.
        assertEquals(Arrays.asList("E1", "E2"), codes(societeUser.getEleveurs(null, "DUPON", null, null, null,
                null, null, null, 0, 10, "code", 0)));
        // The count with lowercase "dupon" finds the same two breeders as the uppercase search
        // above.
        assertEquals(2, admin.getEleveursCount(null, "dupon", null, null, null, societeId, null, null));
        // Filtering by camion K1 and the date 15/01/2027 still returns all three of the company's
        // breeders.
        assertEquals(Arrays.asList("E1", "E2", "E3"), codes(admin.getEleveurs(null, null, null, null,
                camion("K1").getTopiaId(), societeId, new SimpleDateFormat("dd/MM/yyyy").parse("15/01/2027"), null, 0, 10, null, 0)));
        // The short overload, with paging and sort flag 1, still returns all three; only the size
        // is checked, so order is ignored.
        assertEquals(3, societeUser.getEleveurs(null, 0, 10, "code", 1).size());
        // the GPS state and the security level are joined by OR on request, else by AND
        assertEquals(3, admin.getEleveursCount(null, null, "GPS_EMPTY", "5", null, societeId, null, "OR"));
        // Each breeder meets at least one of GPS_EMPTY and level "5", giving 3 with OR, but none
        // meets both, giving 0 with "ET".
        assertEquals(0, admin.getEleveursCount(null, null, "GPS_EMPTY", "5", null, societeId, null, "ET"));

        Eleveur e3 = societeUser.getEleveur(null, eleveur("E3").getTopiaId());
        e3.setRaisonSociale("Lebreton Anne et Paul");
        e3.setCommentaire("Chien");
        societeUser.saveEleveur(null, e3);
        // The breeder is read back as the administrator, so the check covers what was stored, not
        // the edited object.
        Eleveur saved = admin.getEleveur(null, e3.getTopiaId());
        assertEquals("Lebreton Anne et Paul", saved.getRaisonSociale());
        assertEquals("Chien", saved.getCommentaire());
        assertLogic("error.service.eleveur.unfound", () -> admin.getEleveur(null, "wrong"));
    }

    /** W19: a GPS point is set; a locked breeder is unlocked on request, with a mail. */
    @Test
    public void w19EleveurGPS() throws Exception {
        String e3 = eleveur("E3").getTopiaId();
        // point() takes x first, so getX must come back as -1.68 exactly; the delta is zero.
        admin.saveEleveurGPS(null, e3, point(-1.68, 48.11));
        assertEquals(-1.68, admin.getEleveur(null, e3).getTomtomGPS().getPoint().getX(), 0);

        // The locked state is the modification count set to Integer.MAX_VALUE; the GPS_LOCKED
        // filter then counts only E3 among the company's breeders.
        admin.lockEleveurGPS(null, e3, true);
        assertEquals(Integer.MAX_VALUE, admin.getEleveur(null, e3).getNbTomTomGPSModif());
        assertEquals(1, admin.getEleveursCount(null, null, "GPS_LOCKED", null, null, societeId, null, null));
        // The request adds the calling user to the lock users of the breeder's access record, as
        // the next assertion shows.
        societeUser.requestToUnlockBreeder(null, e3);
        assertEquals(Arrays.asList(societeLogin), logins(admin.getEleveur(null, e3).getAccesEleveur()));
        // Unlocking resets the count to 0, mails the requester and empties the requester list; the
        // next three assertions check each effect.
        admin.lockEleveurGPS(null, e3, false);
        assertEquals(0, admin.getEleveur(null, e3).getNbTomTomGPSModif());
        // The mail carries the breeder id with '#' percent-encoded as %23, so the expected text is
        // encoded the same way.
        assertTrue(text(mail(societeLogin + "@localhost", "est déverrouillé")).contains(e3.replace("#", "%23")));
        assertTrue(logins(admin.getEleveur(null, e3).getAccesEleveur()).isEmpty());

        // Both writes check the breeder id first and fail with the same unfound key.
        assertLogic("error.service.eleveur.unfound", () -> admin.saveEleveurGPS(null, "wrong", point(1, 1)));
        assertLogic("error.service.eleveur.unfound", () -> admin.lockEleveurGPS(null, "wrong", true));
    }

    /** W20: a silo is found, changed, locked, unlocked on request and deleted. */
    @Test
    public void w20Silos() throws Exception {
        Eleveur e1 = eleveur("E1");
        // The first silo in E1's set is taken; any one of them serves, because only its id is used
        // afterwards.
        String silo = e1.getAccesSilos().iterator().next().getTopiaId();
        assertEquals(e1.getTopiaId(), admin.findEleveurByAccesSilo(null, silo).getTopiaId());

        InfoAccess access = societeUser.getInfoAccess(null, silo);
        access.setCommentaireSecurite("Pente raide");
        access.setNiveauSecurite(2);
        PointGPS gps = new PointGPSImpl();
        gps.setPoint(point(-1.5, 48.2));
        access.setGps(gps);
        // The record is read as the company's user but saved as the administrator, with the owning
        // breeder's id passed beside it.
        admin.saveInfoAccess(null, access, e1.getTopiaId());
        InfoAccess saved = admin.getInfoAccess(null, silo);
        assertEquals("Pente raide", saved.getCommentaireSecurite());
        assertEquals(48.2, saved.getGps().getPoint().getY(), 0);

        // lockOrUnlockInfoAccess toggles the state: the first call locks (VERROU), and the second
        // call, after the request, sets ACTIF again.
        admin.lockOrUnlockInfoAccess(null, silo);
        assertEquals(InfoAccessEtat.INFOACCESS_VERROU, admin.getInfoAccess(null, silo).getEtat());
        // Unlike requestToUnlockBreeder, this request takes the breeder entity as well as the silo
        // id.
        societeUser.requestToUnlockInfoAcces(null, e1, silo);
        assertEquals(Arrays.asList(societeLogin), logins(admin.getInfoAccess(null, silo)));
        admin.lockOrUnlockInfoAccess(null, silo);
        assertEquals(InfoAccessEtat.INFOACCESS_ACTIF, admin.getInfoAccess(null, silo).getEtat());
        assertTrue(text(mail(societeLogin + "@localhost", "Le GPS du silo")).contains(silo.replace("#", "%23")));

        // Deletion keeps the row and only sets its state to INFOACCESS_SUPPR, which is why it can
        // still be read.
        admin.deleteAccesSilo(null, silo);
        assertEquals(InfoAccessEtat.INFOACCESS_SUPPR, admin.getInfoAccess(null, silo).getEtat());
        // no id is checked here: an unknown silo is null
        assertNull(admin.getInfoAccess(null, "wrong"));
    }

    /** W21: a security action is saved with a mail to two addresses, read and deleted. */
    @Test
    public void w21ActionsSecurite() throws Exception {
        Eleveur e1 = eleveur("E1");
        String silo = e1.getAccesSilos().iterator().next().getTopiaId();
        ActionSecurite action = new ActionSecuriteImpl();
        action.setType("ACT1");
        action.setDateAction(new Date());
        action.setCommentaire("Barrière posée");
        String to = code + "a@localhost";
        // The two recipients are joined by ';' in one string; both addresses carry the run's code,
        // so the mail lookup finds this run's message.
        String id = societeUser.saveActionSecurite(null, action, e1.getTopiaId(), silo,
                to + ";" + code + "b@localhost", true).getTopiaId();

        ActionSecurite saved = admin.getActionSecurite(null, id);
        assertEquals("Barrière posée", saved.getCommentaire());
        // The creator is the calling user's login, set by the service; the test never set it on
        // the entity.
        assertEquals(societeLogin, saved.getUserCreation());
        assertEquals(e1.getTopiaId(), saved.getEleveur().getTopiaId());
        assertTrue(text(mail(to, "Action de sécurité pour l'éleveur E1")).contains("Barrière posée"));
        // Both addresses sit on one message; InternetAddress.toString lists them separated by ", "
        // in the order given.
        assertEquals(to + ", " + code + "b@localhost",
                InternetAddress.toString(mail(to, "E1").getAllRecipients()));

        admin.deleteActionSecurite(null, id);
        assertLogic("error.service.action.unfound", () -> admin.getActionSecurite(null, id));
        // Deleting an unknown id fails the same way as reading one.
        assertLogic("error.service.action.unfound", () -> admin.deleteActionSecurite(null, "wrong"));
    }

    /** W22: a note's file is saved (local view), the note given to a breeder, read back and deleted. */
    @Test
    public void w22Notes() throws Exception {
        Note note = new NoteImpl();
        // The note's name is its unique key, so the second save of a new note with the same name
        // fails with note.exist.
        note.setNom(code + "-plan.txt");
        note.setDescription("Plan d'accès");
        note.setContentType("text/plain");
        // File content travels as a stream, so both the save and the file read go through the
        // local view.
        String id = local().saveNote(null, note, input("Au fond de la cour")).getTopiaId();
        assertLogic("error.service.note.exist", () -> local().saveNote(null, note, input("x")));
        // the note itself is saved again under its name
        Note same = admin.getNote(null, id);
        same.setDescription("Plan d'accès à jour");
        // The loaded note already has an id, so saving it under the same name updates the
        // description instead of failing.
        local().saveNote(null, same, input("Au fond de la cour"));
        assertEquals("Plan d'accès à jour", admin.getNote(null, id).getDescription());

        String e1 = eleveur("E1").getTopiaId();
        // addNote links the note to the breeder; the link is then checked from both sides, note to
        // breeder and breeder to notes.
        societeUser.addNote(null, e1, id);
        assertEquals(e1, admin.getNote(null, id).getEleveur().getTopiaId());
        assertTrue(ids(new ArrayList<>(admin.getEleveur(null, e1).getNotes())).contains(id));
        // try-with-resources closes the file stream even when the assertion fails.
        try (InputStream file = local().getFileNote(null, id)) {
            assertEquals("Au fond de la cour", IOUtils.toString(file, StandardCharsets.UTF_8));
        }

        admin.deleteNote(null, id);
        assertLogic("error.service.note.unfound", () -> admin.getNote(null, id));
        assertLogic("error.service.note.unfound", () -> local().getFileNote(null, id));
        // The note was already deleted, yet the error concerns the breeder: the breeder id is
        // checked before the note id.
        assertLogic("error.service.eleveur.unfound", () -> admin.addNote(null, "wrong", id));
    }

    /** W27: E1 and E2 come out as duplicates in the CSV export; E2 is merged into E1. */
    @Test
    public void w27Doublons() throws Exception {
        // The export is one CSV text with a header line, then one row per breeder and its presumed
        // duplicate, split by '\n'.
        String export = admin.searchBreederAsDuplicated(null);
        assertTrue(export.startsWith("ville;code postal;code société;code éleveur;raison sociale;"));
        List<String> rows = new ArrayList<String>();
        for (String line : export.split("\n")) {
            // Only rows whose city is "Ville" plus the run's code are kept, so other data in the
            // base is ignored.
            if (line.startsWith("Ville" + code + ";")) {
                rows.add(line);
            }
        }
        // Sorting puts E1's row first, because "35190;...;E1" sorts before "...;E2" at the first
        // differing field.
        Collections.sort(rows);
        assertEquals(2, rows.size());
        // Each row lists one breeder's fields followed by its duplicate's: the E1 row starts with
        // E1's data and ends with E2's.
        assertTrue(rows.get(0), rows.get(0).startsWith("Ville" + code + ";35190;" + code + ";E1;Dupont Marcel;Lieu-dit E1;0299000001;"));
        assertTrue(rows.get(0), rows.get(0).endsWith(";" + code + ";E2;Dupond Marcel;Lieu-dit E2"));
        // The E2 row mirrors it, ending with E1's fields.
        assertTrue(rows.get(1), rows.get(1).contains(";E2;Dupond Marcel;") && rows.get(1).endsWith(";E1;Dupont Marcel;Lieu-dit E1"));
        // Breeders of the "Autre" city are not reported, because no other breeder matches them.
        assertFalse(export.contains("Autre" + code));

        Eleveur e1 = eleveur("E1");
        Eleveur e2 = eleveur("E2");
        // The access records of E1 and E2 are added to orphans while both breeders still exist,
        // since E2 cannot be looked up after the merge.
        for (Eleveur eleveur : Arrays.asList(e1, e2)) {
            orphans.add(eleveur.getAccesEleveur().getTopiaId());
            orphans.addAll(ids(new ArrayList<>(eleveur.getAccesSilos())));
        }
        // the interface's order: the duplicated breeder, then the original
        Eleveur kept = admin.registerBreederAsDuplicated(null, e2.getTopiaId(), e1.getTopiaId());
        assertEquals("E1", kept.getCode());
        // The merged breeder E2 no longer exists, and its silos now belong to E1, which therefore
        // holds two.
        assertNull(eleveur("E2"));
        assertEquals(2, eleveur("E1").getAccesSilos().size());
        assertEquals(Arrays.asList("E1", "E3"), codes(societeUser.getEleveurs(null)));
        // The merge leaves one EleveursDoublons row whose old company code is the run's code.
        assertEquals(1, find(EleveursDoublons.class, "codeSocieteOld", code).size());
    }

    protected static Point point(double x, double y) {
        return GEOMETRY.createPoint(new Coordinate(x, y));
    }

    protected static InputStream input(String text) {
        return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Returns the logins of the lock users of an access record, in the set's iteration order; each
     * caller here expects at most one.
     */
    protected static List<String> logins(InfoAccess access) {
        List<String> result = new ArrayList<String>();
        for (TaasUser user : access.getUsersVerrouillage()) {
            result.add(user.getLogin());
        }
        return result;
    }

    /**
     * Returns the codes in a new, sorted list, so comparisons ignore the order the service used.
     */
    protected static List<String> codes(List<Eleveur> eleveurs) {
        List<String> result = new ArrayList<String>();
        for (Eleveur eleveur : eleveurs) {
            result.add(eleveur.getCode());
        }
        Collections.sort(result);
        return result;
    }
}
