/*
 * Drives the host's admin handlers end to end: each test posts CSV text as the form field
 * "content", signed in with BASIC credentials, then reads the database directly over JDBC to check
 * what the handler stored or changed. All data carry the per-run prefix held in code, and each
 * test appends its own letter (R, I, M, X), so tests don't see each other's rows. signIn must run
 * first because it sets the prefix, the shared connection and the login that post uses. The tests
 * record row ids in orphans and deletedTours that the cleanup could not reach by prefix.
 * deleteData then removes everything, children before parents.
 */
package com.zalnevo.sandra.web.action.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.vividsolutions.jts.geom.Point;
import com.zalnevo.sandra.services.HostTestSupport;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The admin screen as a browser uses it: HTTP requests signed in (BASIC) to the Struts actions
 * .../sandra/appli/admin/<handler>.do of the host, with the pasted CSV as the form's content. The
 * data go under a unique code, checked and deleted in the database.
 */
public class AdminActionIT extends HostTestSupport {

    /**
     * Column order of an IBU import, with a trailing newline so that HEADER followed by ibuLine
     * results forms a whole pasted document. ibuLine fills fields by these names, so a renamed
     * column turns into an empty field.
     */
    protected static final String HEADER = "societeCode;commandeCode;commandeCommentaire;commandeMoment;"
            + "commandeLigneEtat;usineCode;eleveurCode;eleveurRaisonSociale;eleveurAdresse;eleveurCodePostal;"
            + "eleveurVille;eleveurTelephone;eleveurMobile;eleveurEmail;eleveurCodeINSEE;eleveurContrainteHoraire;"
            + "eleveurCommentaire;camionCode;chauffeurCode;tourNumero;tourDateLivraison;tourChargement;"
            + "tourCommentaire;produitOrdreChargement;produitOrdre;produitCode;produitLibelle;produitPresentation;"
            + "produitConditionnement;produitCapaciteUnitaire;produitQuantiteCommandee;produitQuantiteAChargee;"
            + "produitQuantiteLivree;produitOrdonnance;produitCommentaire;produitAcces;produitEquipement;"
            + "produitSilo;chargementDate;chargementCompartiments\n";

    /**
     * Every handler link the admin page must offer; pageAndCache checks each one.
     */
    protected static final String[] HANDLERS = {"admin", "invalidateCache", "createAllActionSecurityForEleveurs",
        "createMissingPrincipalsForCamions", "deleteDuplicatedEtapesAndCreateUniqueIndex",
        "deleteDuplicatedToursAndCreateUniqueIndex", "createAndFillAccessEleveur", "resetAllUserIndicateurs",
        "updateAllWorstSecurityLevel", "findAndDeleteDuplicateInfoAccess", "findAllDuplicateBreeder", "ibu",
        "labels", "usines", "camions", "chauffeurs", "transporteurs", "autorisations", "users", "events",
        "eleveurGPS", "eleveurDuplicated"};

    /**
     * Run prefix, "a" followed by System.nanoTime(). Cleanup finds all test data by matching code%
     * on codes, logins and names, and %code% on topiaIds built from it, such as "Tour#" + s.
     */
    protected static String code;

    /** The signed-in user (password = login). */
    protected static String login;

    /**
     * One connection for every check and for cleanup. It stays in autocommit except inside
     * execute, and deleteData closes it.
     */
    protected static Connection db;

    /** Accesses that no breeder holds any more, deleted at the end. */
    protected static List<String> orphans = new ArrayList<String>();

    /** Tours that a maintenance call may delete, whose synchronisation logs are deleted at the end. */
    protected static List<String> deletedTours = new ArrayList<String>();

    /**
     * The prefix is set before user() because the admin login is built from it. user() is
     * inherited, and its result is used as both login and password.
     */
    @BeforeClass
    public static void signIn() throws Exception {
        code = "a" + System.nanoTime();
        db = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/sandra", "postgres", "");
        login = user(code + "adm", null);
    }

    @Test
    public void pageAndCache() throws Exception {
        // open does not send the request itself; getResponseCode sends it. Both a missing
        // Authorization header and a wrong password must give 401.
        assertEquals(HttpURLConnection.HTTP_UNAUTHORIZED, open("admin", null, null).getResponseCode());
        assertEquals(HttpURLConnection.HTTP_UNAUTHORIZED, open("admin", login, "wrong").getResponseCode());
        // A null content posts an empty body, which still renders the admin page.
        String page = post("admin", null);
        assertTrue(page.contains("<title>Sandra - administration</title>"));
        // The handler name is the assertion message, so a failure names the missing link.
        for (String handler : HANDLERS) {
            assertTrue(handler, page.contains("/sandra/appli/admin/" + handler + ".do"));
        }
        // the pasted content is dropped once the handler is done
        assertTrue(post("invalidateCache", "anything").contains("rows=\"15\"></textarea>"));
    }

    /**
     * Each block posts one import (a header line and then rows) and reads the rows back by the
     * prefix s. The lists compare by column order and by JDBC type: count(*) comes back as a Long,
     * hence the 1L values.
     */
    @Test
    public void referenceData() throws Exception {
        String s = code + "R";
        // Codes start with s, so the LIKE s% pattern selects only these two factories.
        post("usines", "code;adresse;codePostal;ville\n" + s + "U1;1 rue A;35000;Rennes\n" + s + "U2;2 rue B;29000;Quimper\n");
        assertEquals(Arrays.asList(Arrays.asList(s + "U1", "1 rue A", "35000", "Rennes"),
                Arrays.asList(s + "U2", "2 rue B", "29000", "Quimper")),
                rows("SELECT code, adresse, codePostal, ville FROM sandra.usine WHERE code LIKE ? ORDER BY code", s + "%"));

        // STE is the company code, so the transporters are read back through the company whose
        // code is s.
        post("transporteurs", "STE;TRA;INTITULE\n" + s + ";T1;Transports Un\n" + s + ";T2;Transports Deux\n");
        assertEquals(Arrays.asList(Arrays.asList("T1", "Transports Un"), Arrays.asList("T2", "Transports Deux")),
                rows("SELECT t.code, t.name FROM sandra.transporteur t JOIN sandra.societe s ON s.topiaId = t.societe"
                        + " WHERE s.code = ? ORDER BY t.code", s));

        // C1 leaves codePrincipal empty and reads back a null principal truck. C2 names C1 and
        // reads back "C1" through the self-join on camion. Both are expected to be stored as
        // active.
        post("camions", "code;societe;nbCompartiment;codePrincipal;transporteur\n" + "C1;" + s + ";4;;T1\n"
                + "C2;" + s + ";2;C1;T2\n");
        assertEquals(Arrays.asList(Arrays.asList("C1", 4, true, "T1", null), Arrays.asList("C2", 2, true, "T2", "C1")),
                rows("SELECT c.code, c.nombreCompartiments, c.actif, t.code, p.code FROM sandra.camion c"
                        + " JOIN sandra.societe s ON s.topiaId = c.societe"
                        + " JOIN sandra.transporteur t ON t.topiaId = c.transporteur"
                        + " LEFT JOIN sandra.camion p ON p.topiaId = c.camion WHERE s.code = ? ORDER BY c.code", s));
        // each truck gets its user, with its own principal (and "synchro" when that one exists)
        assertEquals(Arrays.asList(Arrays.asList(s + "-C1"), Arrays.asList(s + "-C2")),
                rows("SELECT u.login FROM sandra.taasuser u JOIN sandra.taasuser_principals up"
                        + " ON up.taasUser = u.topiaId JOIN sandra.taasprincipal p ON p.topiaId = up.principals"
                        + " WHERE u.login LIKE ? AND p.name = u.login ORDER BY u.login", s + "-%"));

        // The CAM1 to CAM6 columns list a driver's default trucks, and empty ones add no link. D1
        // reads back "C1,C2" through string_agg, and D2 reads back "C2".
        post("chauffeurs", "trigramme;societe;nom;prenom;code;transporteur;CAM1;CAM2;CAM3;CAM4;CAM5;CAM6\n"
                + "JDU;" + s + ";Dupont;Jean;" + s + "D1;T1;C1;C2;;;;\n"
                + "PMA;" + s + ";Martin;Paul;" + s + "D2;T1;C2;;;;;\n");
        assertEquals(Arrays.asList(Arrays.asList(s + "D1", "JDU", "Dupont", "Jean", "C1,C2"),
                Arrays.asList(s + "D2", "PMA", "Martin", "Paul", "C2")),
                rows("SELECT d.code, d.trigramme, d.nom, d.prenom, string_agg(c.code, ',' ORDER BY c.code)"
                        + " FROM sandra.chauffeur d JOIN sandra.camions_defautchauffeurs cd"
                        + " ON cd.defautChauffeurs = d.topiaId JOIN sandra.camion c ON c.topiaId = cd.camions"
                        + " WHERE d.code LIKE ? GROUP BY 1, 2, 3, 4 ORDER BY 1", s + "%"));

        // UA has password pwa and principal P1, so its principals are P1 and a principal named
        // after its own login. UB gives neither and gets only its own. Each user gets exactly one
        // userindicateurs row. In the pattern s + "U_", the underscore matches one character, so
        // only UA and UB are read.
        post("users", "name;email;passwd;principal\n" + s + "UA;ua@example.org;pwa;" + s + "P1\n"
                + s + "UB;ub@example.org;;\n");
        assertEquals(Arrays.asList(Arrays.asList(s + "UA", "ua@example.org", true, s + "P1," + s + "UA", 1L),
                Arrays.asList(s + "UB", "ub@example.org", true, s + "UB", 1L)),
                rows("SELECT u.login, u.email, u.enabled, string_agg(p.name, ',' ORDER BY p.name),"
                        + " (SELECT count(*) FROM sandra.userindicateurs i WHERE i.taasUser = u.topiaId)"
                        + " FROM sandra.taasuser u JOIN sandra.taasuser_principals up ON up.taasUser = u.topiaId"
                        + " JOIN sandra.taasprincipal p ON p.topiaId = up.principals WHERE u.login LIKE ?"
                        + " GROUP BY u.topiaId, 1, 2, 3 ORDER BY 1", s + "U_"));
        // the injected user signs in with its password
        assertEquals(HttpURLConnection.HTTP_OK, open("admin", s + "UA", "pwa").getResponseCode());

        // The category column is stored as categorie, and ids read back as strings.
        post("labels", "category;id;value\n" + s + ";1;Valeur un\n" + s + ";2;Valeur deux\n");
        assertEquals(Arrays.asList(Arrays.asList("1", "Valeur un"), Arrays.asList("2", "Valeur deux")),
                rows("SELECT id, valeur FROM sandra.label WHERE categorie = ? ORDER BY id", s));

        // The variables are split on '|' into indexed rows. Joining them again by variablesIndex
        // gives back "a|b|c", which shows their order is kept.
        post("events", "type;variables\n" + s + "A;a|b|c\n" + s + "B;x\n");
        assertEquals(Arrays.asList(Arrays.asList(s + "A", "a|b|c"), Arrays.asList(s + "B", "x")),
                rows("SELECT e.type, string_agg(v.variables, '|' ORDER BY v.variablesIndex) FROM sandra.event e"
                        + " JOIN sandra.event_variables v ON v.event = e.topiaId WHERE e.type LIKE ?"
                        + " GROUP BY 1 ORDER BY 1", s + "%"));

        // Summing the flags with the values given below: P1 has create and load, 2 + 1 = 3; P2 has
        // load, update and delete, 1 + 4 + 8 = 13.
        post("autorisations", "principal;expression;create;load;update;delete\n" + s + "P1;" + s + ".A;1;1;0;0\n"
                + s + "P2;" + s + ".B;0;1;1;1\n");
        // actions: load = 1, create = 2, update = 4, delete = 8
        assertEquals(Arrays.asList(Arrays.asList(s + "P1", s + ".A", 3), Arrays.asList(s + "P2", s + ".B", 13)),
                rows("SELECT p.name, a.expression, a.actions FROM sandra.taasprincipal p"
                        + " JOIN sandra.taasprincipal_authorizations pa ON pa.taasPrincipal = p.topiaId"
                        + " JOIN sandra.taasauthorization a ON a.topiaId = pa.authorizations WHERE p.name LIKE ?"
                        + " ORDER BY 1", s + "P_"));
    }

    @Test
    public void ibuAndBreeders() throws Exception {
        String s = code + "I";
        // the line without truck is refused, the two others are stored
        post("ibu", HEADER + ibuLine(s, "1", "E1", "Earl Un", s + "V", "C1", 1, s + "S1")
                + ibuLine(s, "2", "E2", "Gaec Deux", s + "V", "C1", 2, s + "S2")
                + ibuLine(s, "3", "E3", "Scea Trois", s + "W", "", 3, null));
        // Both stored lines share tour 7 of truck C1 and keep their stop order 1 and 2. Each is
        // linked to its order s + commande and to its silo by name.
        assertEquals(Arrays.asList(Arrays.asList(7, "C1", 1, "E1", "Earl Un", s + "1", s + "S1"),
                Arrays.asList(7, "C1", 2, "E2", "Gaec Deux", s + "2", s + "S2")),
                rows("SELECT t.numero, c.code, e.ordre, b.code, b.raisonSociale, o.numero, a.nomAcces"
                        + " FROM sandra.tour t JOIN sandra.camion c ON c.topiaId = t.camion"
                        + " JOIN sandra.etape e ON e.tour = t.topiaId JOIN sandra.eleveur b ON b.topiaId = e.eleveur"
                        + " JOIN sandra.ligneproduit l ON l.etape = e.topiaId"
                        + " JOIN sandra.commande o ON o.topiaId = l.commande"
                        + " JOIN sandra.infoaccess a ON a.topiaId = l.silo"
                        + " JOIN sandra.societe s ON s.topiaId = c.societe WHERE s.code = ? ORDER BY e.ordre", s));
        // No product line exists for order s + "3", so the refused line left nothing behind.
        assertEquals(0L, value("SELECT count(*) FROM sandra.ligneproduit l JOIN sandra.commande o"
                + " ON o.topiaId = l.commande WHERE o.numero = ?", s + "3"));

        // Columns are company, breeder, x and y. point reads each stored value back in the same
        // order.
        post("eleveurGPS", "societe;code;x;y\n" + s + ";E1;-1.6778;48.1173\n" + s + ";E2;-1.7;48.12\n");
        assertEquals(Arrays.asList(-1.6778, 48.1173), point(s, "E1"));
        assertEquals(Arrays.asList(-1.7, 48.12), point(s, "E2"));

        // a third breeder, E3, is known as E2 from now on; the second line names no breeder
        post("ibu", HEADER + ibuLine(s, "3", "E3", "Scea Trois", s + "W", "C1", 3, null));
        // E3's access id is taken before the merge. Once no breeder holds that access, the cleanup
        // query that goes through breeders can no longer find it.
        orphans.add((String) value("SELECT accesEleveur FROM sandra.eleveur WHERE code = 'E3' AND societe ="
                + " (SELECT topiaId FROM sandra.societe WHERE code = ?)", s));
        // STEO and TIEO are the old company and breeder, STE and TIE the new ones. E3 exists and
        // becomes E2. E9 does not exist, so its line changes nothing.
        post("eleveurDuplicated", "STEO;TIEO;STE;TIE\n" + s + ";E3;" + s + ";E2\n" + s + ";E9;" + s + ";E1\n");
        // Stop 3 now points at E2, and stops 1 and 2 are unchanged, so the E9 to E1 line moved
        // nothing.
        assertEquals(Arrays.asList(Arrays.asList(1, "E1"), Arrays.asList(2, "E2"), Arrays.asList(3, "E2")),
                rows("SELECT e.ordre, b.code FROM sandra.etape e JOIN sandra.eleveur b ON b.topiaId = e.eleveur"
                        + " JOIN sandra.societe s ON s.topiaId = b.societe WHERE s.code = ? ORDER BY 1", s));
        // Only the E3 to E2 merge is recorded; the E9 line leaves no row.
        assertEquals(Arrays.asList(Arrays.asList(s, "E3", s, "E2")),
                rows("SELECT codeSocieteOld, codeEleveurOld, codeSocieteNew, codeEleveurNew"
                        + " FROM sandra.eleveursdoublons WHERE codeSocieteOld = ?", s));
    }

    @Test
    public void maintenance() throws Exception {
        String s = code + "M";
        // E1 and E2 become stops 1 and 2 of tour 7 on C1, and E3 becomes stop 1 of tour 7 on C2.
        // C2's tour therefore has exactly one stop, which the copies below rely on.
        post("ibu", HEADER + ibuLine(s, "1", "E1", "Earl Un", s + "V", "C1", 1, s + "S1")
                + ibuLine(s, "2", "E2", "Gaec Deux", s + "V", "C1", 2, null)
                + ibuLine(s, "3", "E3", "Scea Trois", s + "V", "C2", 1, null));
        String societe = (String) value("SELECT topiaId FROM sandra.societe WHERE code = ?", s);
        String camion2 = (String) value("SELECT topiaId FROM sandra.camion WHERE code = 'C2' AND societe = ?", societe);

        // two stops, then two tours, of one key
        execute("DROP INDEX IF EXISTS sandra.etape_key; CREATE INDEX etape_key ON sandra.etape(ordre, tour, eleveur);"
                + " INSERT INTO sandra.etape(topiaId, ordre, commentaire, etat, tour, eleveur)"
                + " SELECT ?, ordre, 'copy', etat, tour, eleveur FROM sandra.etape WHERE tour IN"
                + " (SELECT topiaId FROM sandra.tour WHERE camion = ?)", "Etape#" + s, camion2);
        String stops = "SELECT count(*) FROM sandra.etape WHERE tour IN (SELECT topiaId FROM sandra.tour WHERE camion = ?)";
        assertEquals(2L, value(stops, camion2));
        // The handler must delete one stop of the duplicate pair, taking the count from 2 to 1,
        // and recreate etape_key as unique.
        post("deleteDuplicatedEtapesAndCreateUniqueIndex", null);
        assertEquals(1L, value(stops, camion2));
        assertTrue(unique("etape_key"));

        // The same setup for tours: a copy of C2's tour under "Tour#" + s, after a non-unique
        // tour_key has been put in place.
        execute("DROP INDEX IF EXISTS sandra.tour_key; CREATE INDEX tour_key ON sandra.tour(dateLivraison, numero, camion);"
                + " INSERT INTO sandra.tour(topiaId, dateLivraison, numero, commentaire, actif, camion)"
                + " SELECT ?, dateLivraison, numero, 'copy', actif, camion FROM sandra.tour WHERE camion = ?",
                "Tour#" + s, camion2);
        String tours = "SELECT count(*) FROM sandra.tour WHERE camion = ?";
        // Both tour ids are saved before the handler runs. The deleted tour no longer shows up
        // under camion2, and its logs must still be removed at the end.
        deletedTours.addAll(column("SELECT topiaId FROM sandra.tour WHERE camion = ?", camion2));
        assertEquals(2L, value(tours, camion2));
        post("deleteDuplicatedToursAndCreateUniqueIndex", null);
        assertEquals(1L, value(tours, camion2));
        assertTrue(unique("tour_key"));

        // the trucks' users, made by the injection, are linked to their trucks with both principals
        post("createMissingPrincipalsForCamions", null);
        // Each truck's user, created earlier by the ibu import, now has its own principal plus
        // "synchro", reached through the truck's userIndicateurs.
        assertEquals(Arrays.asList(Arrays.asList("C1", s + "-C1", s + "-C1,synchro"),
                Arrays.asList("C2", s + "-C2", s + "-C2,synchro")),
                rows("SELECT c.code, u.login, string_agg(p.name, ',' ORDER BY p.name) FROM sandra.camion c"
                        + " JOIN sandra.userindicateurs i ON i.topiaId = c.userIndicateurs"
                        + " JOIN sandra.taasuser u ON u.topiaId = i.taasUser"
                        + " JOIN sandra.taasuser_principals up ON up.taasUser = u.topiaId"
                        + " JOIN sandra.taasprincipal p ON p.topiaId = up.principals"
                        + " WHERE c.societe = ? GROUP BY 1, 2 ORDER BY 1", societe));
        // Still two users with the truck prefix, so the handler linked the existing users and did
        // not create new ones.
        assertEquals(2L, value("SELECT count(*) FROM sandra.taasuser WHERE login LIKE ?", s + "-%"));

        // a breeder without access gets one
        String e3 = "SELECT topiaId FROM sandra.eleveur WHERE code = 'E3' AND societe = ?";
        // The old access id is read first. The same transaction then clears the link, sets a
        // breeder comment and deletes the access. The placeholders are taken in order: societe for
        // the subquery in the UPDATE, oldAccess for the DELETE.
        String oldAccess = (String) value("SELECT accesEleveur FROM sandra.eleveur WHERE topiaId = (" + e3 + ")", societe);
        execute("UPDATE sandra.eleveur SET accesEleveur = NULL, commentaire = 'by the gate' WHERE topiaId = (" + e3
                + "); DELETE FROM sandra.infoaccess WHERE topiaId = ?", societe, oldAccess);
        // The new access is expected to start at security level -1 and to carry the breeder's
        // comment as its security comment.
        post("createAndFillAccessEleveur", null);
        assertEquals(Arrays.asList(Arrays.asList(-1, "by the gate")),
                rows("SELECT a.niveauSecurite, a.commentaireSecurite FROM sandra.eleveur b JOIN sandra.infoaccess a"
                        + " ON a.topiaId = b.accesEleveur WHERE b.topiaId = (" + e3 + ")", societe));

        // a dangerous silo gets its security action, and its breeder the silo's level
        String silo = "SELECT topiaId FROM sandra.infoaccess WHERE nomAcces = ?";
        // Silo S1 belongs to E1, so raising it to level 3 should produce one security action for
        // E1 at that level.
        execute("UPDATE sandra.infoaccess SET niveauSecurite = 3 WHERE topiaId = (" + silo + ")", s + "S1");
        post("createAllActionSecurityForEleveurs", null);
        assertEquals(Arrays.asList(Arrays.asList(3, "E1")),
                rows("SELECT a.niveauSecurite, b.code FROM sandra.actionsecurite a JOIN sandra.eleveur b"
                        + " ON b.topiaId = a.eleveur WHERE a.infoAccess = (" + silo + ")", s + "S1"));
        // Each breeder takes its worst level: E1 gets 3 from silo S1, E2 stays at 0, and E3 keeps
        // the -1 of the access created above.
        post("updateAllWorstSecurityLevel", null);
        assertEquals(Arrays.asList(Arrays.asList("E1", 3), Arrays.asList("E2", 0), Arrays.asList("E3", -1)),
                rows("SELECT code, niveauSecurite FROM sandra.eleveur WHERE societe = ? ORDER BY code", societe));

        // two silos of one name on one breeder: one is deleted
        String e2 = (String) value("SELECT topiaId FROM sandra.eleveur WHERE code = 'E2' AND societe = ?", societe);
        // Two access rows with the same name on E2. Their ids contain the run prefix, so the
        // cleanup's topiaId LIKE %code% still finds whichever one remains.
        execute("INSERT INTO sandra.infoaccess(topiaId, nomAcces, type, niveauSecurite, etat, eleveur)"
                + " VALUES (?, ?, 0, 0, 0, ?), (?, ?, 0, 0, 0, ?)",
                "InfoAccess#" + s + "1", s + "SX", e2, "InfoAccess#" + s + "2", s + "SX", e2);
        post("findAndDeleteDuplicateInfoAccess", null);
        assertEquals(1L, value("SELECT count(*) FROM sandra.infoaccess WHERE nomAcces = ?", s + "SX"));

        // the reset runs apart: its end is awaited
        execute("UPDATE sandra.taasuser SET numberOfConnection = 4 WHERE login = ?;"
                + " UPDATE sandra.userindicateurs SET nbMaj = 5, nbNotifs = 2 WHERE taasUser ="
                + " (SELECT topiaId FROM sandra.taasuser WHERE login = ?)", login, login);
        // The counters start at 4 + 5 + 2 = 11. The reset is checked by polling, because the
        // request can return before the reset has run.
        post("resetAllUserIndicateurs", null);
        String counters = "SELECT u.numberOfConnection + i.nbMaj + i.nbNotifs FROM sandra.taasuser u"
                + " JOIN sandra.userindicateurs i ON i.taasUser = u.topiaId WHERE u.login = ?";
        // Polls at most 60 times, 500 ms apart (about 30 s), and stops as soon as the sum reads 0.
        // The sum comes back as an Integer, hence the comparison with Integer.valueOf(0).
        for (int i = 0; i < 60 && !Integer.valueOf(0).equals(value(counters, login)); i++) {
            Thread.sleep(500);
        }
        // Fails if the sum is still non-zero after the last poll.
        assertEquals(0, value(counters, login));
    }

    @Test
    public void duplicateBreederExport() throws Exception {
        String s = code + "X";
        // Two breeders with nearly identical company names, the same town and the same postcode.
        // Only E1 has a silo.
        post("ibu", HEADER + ibuLine(s, "1", "E1", "Earl Dupont", s + "V", "C1", 1, s + "S1")
                + ibuLine(s, "2", "E2", "Earl Dupond", s + "V", "C1", 2, null));
        // A plain GET through open, signed in, because the handler answers with a file rather than
        // a page.
        HttpURLConnection connection = open("findAllDuplicateBreeder", login, login);
        assertEquals(HttpURLConnection.HTTP_OK, connection.getResponseCode());
        assertEquals("attachment;filename=export.cvs", connection.getHeaderField("Content-Disposition"));
        // written in the host's default charset
        String export = new String(read(connection.getInputStream()), Charset.defaultCharset());
        assertTrue(export.startsWith("ville;code postal;code société;code éleveur;raison sociale;adresse;téléphone;"
                + "mobile;état GPS;nombre de silos;code;raison sociale;adresse\n"));
        // Each breeder appears once with the other as its duplicate. The phone given with spaces
        // by ibuLine ("02 99 00 00 01") comes out without them. The silo count is 1 for E1 and 0
        // for E2, and the GPS state reads "Non-renseigné" because this company never received
        // points.
        assertTrue(export.contains("\n" + s + "V;35190;" + s + ";E1;Earl Dupont;Lieu-dit E1;0299000001;;"
                + "Non-renseigné;1;" + s + ";E2;Earl Dupond;Lieu-dit E2\n"));
        assertTrue(export.contains("\n" + s + "V;35190;" + s + ";E2;Earl Dupond;Lieu-dit E2;0299000002;;"
                + "Non-renseigné;0;" + s + ";E1;Earl Dupont;Lieu-dit E1\n"));
    }

    /** One IBU line of company s: order s+commande of breeder eleveur, stop ordre of tour 7 of truck camion. */
    protected static String ibuLine(String s, String commande, String eleveur, String raisonSociale, String ville,
            String camion, int ordre, String silo) {
        // Values are keyed by HEADER column names. Every column not put here becomes an empty
        // field.
        Map<String, String> values = new HashMap<String, String>();
        values.put("societeCode", s);
        values.put("commandeCode", s + commande);
        values.put("usineCode", s + "U");
        values.put("eleveurCode", eleveur);
        values.put("eleveurRaisonSociale", raisonSociale);
        values.put("eleveurAdresse", "Lieu-dit " + eleveur);
        values.put("eleveurCodePostal", "35190");
        values.put("eleveurVille", ville);
        // The phone's last digit is the order suffix: commande "2" gives "02 99 00 00 02". This
        // only gives a well-formed number while the suffix is a single digit.
        values.put("eleveurTelephone", "02 99 00 00 0" + commande);
        values.put("camionCode", camion);
        // Every line uses tour number 7, so all lines of one truck land in the same tour.
        values.put("tourNumero", "7");
        values.put("tourDateLivraison", "15/01/2027");
        // ordre goes into the loading-order column, which the tests read back as the stop's ordre.
        values.put("produitOrdreChargement", String.valueOf(ordre));
        values.put("produitOrdre", "1");
        values.put("produitCode", "P" + commande);
        values.put("produitQuantiteAChargee", "10");
        // A null silo leaves the field empty; the ibuAndBreeders line for E3 relies on this.
        values.put("produitSilo", silo);
        // Each line ends with "\n", so lines can be concatenated straight after HEADER.
        StringJoiner line = new StringJoiner(";", "", "\n");
        // trim removes HEADER's trailing newline so that the last column name matches its key. The
        // 40 columns always give 39 separators.
        for (String column : HEADER.trim().split(";")) {
            line.add(values.get(column) == null ? "" : values.get(column));
        }
        return line.toString();
    }

    /** A request to the handler, signed in when login is given. */
    protected static HttpURLConnection open(String handler, String user, String password) throws Exception {
        // port comes from HostTestSupport; the handler name becomes the .do path.
        URL url = new URL("http://localhost:" + port + "/sandra/appli/admin/" + handler + ".do");
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        // Without a user, no Authorization header is sent, which is how pageAndCache gets its 401.
        if (user != null) {
            String credentials = user + ":" + password;
            // The BASIC header carries "user:password" as UTF-8 bytes encoded in Base64.
            connection.setRequestProperty("Authorization",
                    "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)));
        }
        return connection;
    }

    /** Submits the form to the handler as the signed-in user, with this content; gives the page. */
    protected static String post(String handler, String content) throws Exception {
        // Always signed in as the admin user, whose password equals its login.
        HttpURLConnection connection = open(handler, login, login);
        connection.setRequestMethod("POST");
        // Output must be enabled before getOutputStream can send a body.
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        // The stream is opened even for null content, so the request goes out as a POST with an
        // empty body. Closing it ends the body before the response code is read.
        try (OutputStream out = connection.getOutputStream()) {
            if (content != null) {
                // A single form field named content. URL encoding turns ';' into %3B and newlines
                // into %0A, so the CSV reaches the handler intact.
                out.write(("content=" + URLEncoder.encode(content, "UTF-8")).getBytes(StandardCharsets.UTF_8));
            }
        }
        // The handler name is the message, so a non-200 answer names the failing handler.
        assertEquals(handler, HttpURLConnection.HTTP_OK, connection.getResponseCode());
        return new String(read(connection.getInputStream()), StandardCharsets.UTF_8);
    }

    protected static byte[] read(InputStream in) throws Exception {
        // Closes the given stream once all its bytes are copied.
        try (InputStream input = in) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            input.transferTo(bytes);
            return bytes.toByteArray();
        }
    }

    /** The GPS point of a breeder of company s, as x then y. */
    protected static List<Double> point(String s, String eleveur) throws Exception {
        // The point column holds a Java-serialized JTS Point, which is why it is read as a binary
        // stream and deserialized.
        try (PreparedStatement statement = db.prepareStatement("SELECT p.point FROM sandra.eleveur b"
                + " JOIN sandra.pointgps p ON p.topiaId = b.tomtomGPS JOIN sandra.societe s ON s.topiaId = b.societe"
                + " WHERE s.code = ? AND b.code = ?")) {
            statement.setString(1, s);
            statement.setString(2, eleveur);
            try (ResultSet result = statement.executeQuery()) {
                // Fails when the breeder has no point linked through tomtomGPS.
                assertTrue(result.next());
                try (ObjectInputStream in = new ObjectInputStream(result.getBinaryStream(1))) {
                    Point point = (Point) in.readObject();
                    return Arrays.asList(point.getX(), point.getY());
                }
            }
        }
    }

    protected static boolean unique(String index) throws Exception {
        // PostgreSQL's pg_indexes gives each index's definition as text. A unique index's
        // definition begins with "CREATE UNIQUE INDEX".
        String definition = (String) value("SELECT indexdef FROM pg_indexes WHERE schemaname = 'sandra' AND indexname = ?", index);
        // A missing index fails with its name as the message, rather than throwing on the
        // startsWith call below.
        assertNotNull(index, definition);
        return definition.startsWith("CREATE UNIQUE INDEX");
    }

    protected static List<List<Object>> rows(String sql, Object... parameters) throws Exception {
        try (PreparedStatement statement = db.prepareStatement(sql)) {
            for (int i = 0; i < parameters.length; i++) {
                // Parameters bind by position from 1, one per '?', in the order given.
                statement.setObject(i + 1, parameters[i]);
            }
            List<List<Object>> rows = new ArrayList<List<Object>>();
            try (ResultSet result = statement.executeQuery()) {
                while (result.next()) {
                    List<Object> row = new ArrayList<Object>();
                    for (int i = 1; i <= result.getMetaData().getColumnCount(); i++) {
                        // getObject keeps the driver's types, such as Long for count(*), Integer
                        // for int columns and Boolean. The expected lists in the tests are written
                        // with those types.
                        row.add(result.getObject(i));
                    }
                    rows.add(row);
                }
            }
            return rows;
        }
    }

    /** The first column of the first row, or null. */
    protected static Object value(String sql, Object... parameters) throws Exception {
        List<List<Object>> rows = rows(sql, parameters);
        return rows.isEmpty() ? null : rows.get(0).get(0);
    }

    /** Runs the statements (';'-separated, '?' taken in order) in one transaction. */
    protected static void execute(String sql, Object... parameters) throws Exception {
        // Autocommit is turned off so that all statements of the call commit or roll back
        // together.
        db.setAutoCommit(false);
        try {
            int next = 0;
            // Parts are split on every ';', so no statement may contain a ';' inside a literal.
            // Each part takes as many parameters as it has placeholders, continuing from where the
            // previous part stopped.
            for (String part : sql.split(";")) {
                try (PreparedStatement statement = db.prepareStatement(part)) {
                    for (int i = 1; i <= statement.getParameterMetaData().getParameterCount(); i++) {
                        statement.setObject(i, parameters[next++]);
                    }
                    statement.executeUpdate();
                }
            }
            db.commit();
        } catch (Exception e) {
            // On any failure, including running out of parameters, nothing from this call is kept.
            db.rollback();
            throw e;
        } finally {
            // Autocommit is restored so that later rows and value queries see committed data.
            db.setAutoCommit(true);
        }
    }

    protected static List<String> column(String sql, Object... parameters) throws Exception {
        List<String> values = new ArrayList<String>();
        for (List<Object> row : rows(sql, parameters)) {
            // Null values are skipped, for example a breeder with no access or no GPS point, so
            // callers get only ids to delete.
            if (row.get(0) != null) {
                values.add((String) row.get(0));
            }
        }
        return values;
    }

    @AfterClass
    public static void deleteData() throws Exception {
        // p matches codes, logins, names and order numbers that start with the prefix. any matches
        // ids that contain it, such as the copies made in maintenance.
        String p = code + "%";
        String any = "%" + code + "%";
        String societes = "(SELECT topiaId FROM sandra.societe WHERE code LIKE ?)";
        String camions = "(SELECT topiaId FROM sandra.camion WHERE societe IN " + societes + ")";
        // Each embedded subquery brings its own placeholders, so the parameter lists below repeat
        // p and any in the order the placeholders occur.
        String tours = "(SELECT topiaId FROM sandra.tour WHERE camion IN " + camions + " OR topiaId LIKE ?)";
        String eleveurs = "(SELECT topiaId FROM sandra.eleveur WHERE societe IN " + societes + ")";
        String users = "(SELECT topiaId FROM sandra.taasuser WHERE login LIKE ?)";
        String principals = "(SELECT topiaId FROM sandra.taasprincipal WHERE name LIKE ?)";
        // Collected before any deletion, because the links through breeders disappear with them.
        // The query covers access links, silos by breeder or by name, and inserted ids by topiaId.
        // Parameters: p, p, p, any.
        List<String> accesses = column("SELECT accesEleveur FROM sandra.eleveur WHERE societe IN " + societes
                + " UNION SELECT topiaId FROM sandra.infoaccess WHERE eleveur IN " + eleveurs
                + " OR nomAcces LIKE ? OR topiaId LIKE ?", p, p, p, any);
        accesses.addAll(orphans);
        // GPS point and loading ids are read before the breeders and product lines that point to
        // them are deleted.
        List<String> points = column("SELECT tomtomGPS FROM sandra.eleveur WHERE societe IN " + societes, p);
        List<String> loadings = column("SELECT infoChargement FROM sandra.ligneproduit"
                + " WHERE commande IN (SELECT topiaId FROM sandra.commande WHERE numero LIKE ?)", p);
        // the principal "synchro" that the maintenance made for the trucks' users
        List<String> synchros = column("SELECT up.principals FROM sandra.taasuser_principals up"
                + " JOIN sandra.taasprincipal p ON p.topiaId = up.principals"
                + " WHERE p.name = 'synchro' AND up.taasUser IN " + users, p);
        // Authorization ids are read before their link rows are deleted below.
        List<String> authorizations = column("SELECT authorizations FROM sandra.taasprincipal_authorizations"
                + " WHERE taasPrincipal IN " + principals, p);

        // Logs go first because they refer to tours. The loop then covers tours that no longer
        // belong to any test truck.
        execute("DELETE FROM sandra.log WHERE tourTopiaId IN " + tours, p, any);
        for (String tour : deletedTours) {
            execute("DELETE FROM sandra.log WHERE tourTopiaId = ?", tour);
        }
        // Placeholders in order: p for orders, then p and any for the tours subquery.
        execute("DELETE FROM sandra.ligneproduit WHERE commande IN (SELECT topiaId FROM sandra.commande WHERE numero LIKE ?)"
                + " OR etape IN (SELECT topiaId FROM sandra.etape WHERE tour IN " + tours + ")", p, p, any);
        // Loading rows are deleted only after the product lines that referenced them are gone.
        for (String loading : loadings) {
            execute("DELETE FROM sandra.infochargement WHERE topiaId = ?", loading);
        }
        // Stops of test tours or of test breeders; the parameters follow the tours subquery and
        // then the breeders subquery.
        execute("DELETE FROM sandra.etape WHERE tour IN " + tours + " OR eleveur IN " + eleveurs, p, any, p);
        execute("DELETE FROM sandra.tour WHERE topiaId IN " + tours, p, any);
        execute("DELETE FROM sandra.commande WHERE numero LIKE ?", p);
        // Driver-truck links go before trucks, and trucks before transporters, in reference order.
        execute("DELETE FROM sandra.camions_defautchauffeurs WHERE camions IN " + camions, p);
        execute("DELETE FROM sandra.camion WHERE societe IN " + societes, p);
        execute("DELETE FROM sandra.chauffeur WHERE code LIKE ?", p);
        execute("DELETE FROM sandra.transporteur WHERE societe IN " + societes, p);
        execute("DELETE FROM sandra.actionsecurite WHERE eleveur IN " + eleveurs, p);
        // For each access, its security actions, risks and locks are removed and it is detached
        // from its breeder. This lets the breeders be deleted before the accesses themselves; all
        // four placeholders take the same id.
        for (String access : accesses) {
            execute("DELETE FROM sandra.actionsecurite WHERE infoAccess = ?;"
                    + " DELETE FROM sandra.infoaccess_risques WHERE infoAccess = ?;"
                    + " DELETE FROM sandra.infoaccess_usersverrouillage WHERE infoAccess = ?;"
                    + " UPDATE sandra.infoaccess SET eleveur = NULL WHERE topiaId = ?", access, access, access, access);
        }
        execute("DELETE FROM sandra.note WHERE eleveur IN " + eleveurs, p);
        execute("DELETE FROM sandra.eleveur WHERE societe IN " + societes, p);
        // Accesses and GPS points are deleted only after no breeder refers to them.
        for (String access : accesses) {
            execute("DELETE FROM sandra.infoaccess WHERE topiaId = ?", access);
        }
        for (String point : points) {
            execute("DELETE FROM sandra.pointgps WHERE topiaId = ?", point);
        }
        execute("DELETE FROM sandra.eleveursdoublons WHERE codeSocieteOld LIKE ?", p);
        execute("DELETE FROM sandra.societe WHERE code LIKE ?", p);
        execute("DELETE FROM sandra.usine WHERE code LIKE ?", p);
        // A user's indicators, locks and principal links go before the user row.
        execute("DELETE FROM sandra.userindicateurs WHERE taasUser IN " + users, p);
        execute("DELETE FROM sandra.infoaccess_usersverrouillage WHERE usersVerrouillage IN " + users, p);
        execute("DELETE FROM sandra.taasuser_principals WHERE taasUser IN " + users, p);
        execute("DELETE FROM sandra.taasuser WHERE login LIKE ?", p);
        // A "synchro" principal is deleted only when no user and no authorization still refers to
        // it, so one that other users share stays.
        for (String synchro : synchros) {
            execute("DELETE FROM sandra.taasprincipal WHERE topiaId = ?"
                    + " AND NOT EXISTS (SELECT 1 FROM sandra.taasuser_principals WHERE principals = ?)"
                    + " AND NOT EXISTS (SELECT 1 FROM sandra.taasprincipal_authorizations WHERE taasPrincipal = ?)",
                    synchro, synchro, synchro);
        }
        // The principals' authorization links are deleted before the principals themselves.
        execute("DELETE FROM sandra.taasprincipal_authorizations WHERE taasPrincipal IN " + principals, p);
        execute("DELETE FROM sandra.taasprincipal WHERE name LIKE ?", p);
        // An authorization is deleted only when no remaining principal links to it.
        for (String authorization : authorizations) {
            execute("DELETE FROM sandra.taasauthorization WHERE topiaId = ? AND NOT EXISTS"
                    + " (SELECT 1 FROM sandra.taasprincipal_authorizations WHERE authorizations = ?)",
                    authorization, authorization);
        }
        // Labels and events are matched on category and type, which carry the prefix; variables go
        // before their events.
        execute("DELETE FROM sandra.label WHERE categorie LIKE ?", p);
        execute("DELETE FROM sandra.event_variables WHERE event IN (SELECT topiaId FROM sandra.event WHERE type LIKE ?)", p);
        execute("DELETE FROM sandra.event WHERE type LIKE ?", p);
        // Closing the shared connection ends the class, so no test can run after this.
        db.close();
    }
}
