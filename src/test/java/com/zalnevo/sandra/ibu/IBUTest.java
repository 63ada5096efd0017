/*
 * Runs the IBU injector end to end, with folders in a temporary tree and mails caught by
 * GreenMail. One path injects files from in through work into done or error. The others inject
 * pasted text: reference data, breeders, GPS positions and duplicate merges. setUp saves the four
 * IBU folder options, points them at in, work, done and error, starts GreenMail and opens a
 * transaction. Test data comes from ibuLine, which fills some columns of HEADER and leaves the
 * rest empty. tearDown deletes every row found through the per-test code, then always restores the
 * options and stops GreenMail.
 */
package com.zalnevo.sandra.ibu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.zalnevo.sandra.SandraConfig;
import com.zalnevo.sandra.SandraConfig.SandraOption;
import com.zalnevo.sandra.SandraDAOHelper;
import com.zalnevo.sandra.SandraSchedulerConfigHelper;
import com.zalnevo.sandra.entities.ActionSecurite;
import com.zalnevo.sandra.entities.ActionSecuriteDAO;
import com.zalnevo.sandra.entities.Camion;
import com.zalnevo.sandra.entities.Chauffeur;
import com.zalnevo.sandra.entities.Commande;
import com.zalnevo.sandra.entities.Eleveur;
import com.zalnevo.sandra.entities.EleveursDoublons;
import com.zalnevo.sandra.entities.Etape;
import com.zalnevo.sandra.entities.InfoAccess;
import com.zalnevo.sandra.entities.Label;
import com.zalnevo.sandra.entities.Societe;
import com.zalnevo.sandra.entities.Tour;
import com.zalnevo.sandra.entities.Transporteur;
import com.zalnevo.sandra.entities.UserIndicateurs;
import com.zalnevo.sandra.entities.Usine;
import com.zalnevo.sandra.entities.notifier.Event;
import com.zalnevo.sandra.entities.sig.PointGPS;
import com.zalnevo.sandra.entities.synchro.Log;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

import javax.mail.internet.MimeMessage;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.melravel.topia.TopiaContext;
import org.melravel.topia.TopiaSecurityDAOHelper;
import org.melravel.topia.persistence.TopiaEntity;
import org.melravel.topia.taas.entities.TaasAuthorization;
import org.melravel.topia.taas.entities.TaasPrincipal;
import org.melravel.topia.taas.entities.TaasUser;
import org.melravel.util.ApplicationConfig;

/**
 * IBU's file job and pasted-content injections against the machine's PostgreSQL, with GreenMail
 * for the error mails. Every row carries a unique code and is deleted after each test.
 */
public class IBUTest {

    /**
     * The semicolon-separated column names fix the field order that ibuLine writes. The trailing
     * newline lets a file's content be HEADER followed directly by lines.
     */
    protected static final String HEADER = "societeCode;commandeCode;commandeCommentaire;commandeMoment;"
            + "commandeLigneEtat;usineCode;eleveurCode;eleveurRaisonSociale;eleveurAdresse;eleveurCodePostal;"
            + "eleveurVille;eleveurTelephone;eleveurMobile;eleveurEmail;eleveurCodeINSEE;eleveurContrainteHoraire;"
            + "eleveurCommentaire;camionCode;chauffeurCode;tourNumero;tourDateLivraison;tourChargement;"
            + "tourCommentaire;produitOrdreChargement;produitOrdre;produitCode;produitLibelle;produitPresentation;"
            + "produitConditionnement;produitCapaciteUnitaire;produitQuantiteCommandee;produitQuantiteAChargee;"
            + "produitQuantiteLivree;produitOrdonnance;produitCommentaire;produitAcces;produitEquipement;"
            + "produitSilo;chargementDate;chargementCompartiments\n";

    /** Error files of pasted content, relative to the working directory (IBU.StringInjector). */
    protected static final File STRING_ERROR_DIR = new File("log");

    /**
     * Kept in the same order as the folders array in setUp, which pairs the two by index: path
     * with in, then work, done and error.
     */
    protected static final String[] FOLDER_KEYS = {SandraOption.IBU_INTEGRATION_PATH.key,
            SandraOption.IBU_INTEGRATION_WORK.key, SandraOption.IBU_INTEGRATION_DONE.key,
            SandraOption.IBU_INTEGRATION_ERROR.key};

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * The nanosecond suffix makes every societe, order, usine, chauffeur, user and label code of
     * one test unique, and tearDown finds the rows to delete by this prefix.
     */
    protected String code = "IBU" + System.nanoTime();

    /**
     * The option values from before setUp changed them, put back in tearDown's finally block.
     */
    protected Map<String, String> savedFolders = new HashMap<String, String>();

    protected File in;

    protected File work;

    protected File done;

    protected File error;

    protected GreenMail greenMail;

    protected TopiaContext transaction;

    /** Accesses and point of the breeder deleted as a duplicate, deleted at the end. */
    protected List<InfoAccess> orphanAccesses = new ArrayList<InfoAccess>();

    protected List<PointGPS> orphanPoints = new ArrayList<PointGPS>();

    @Before
    public void setUp() throws Exception {
        ApplicationConfig config = SandraConfig.getConfig();
        // The TemporaryFolder rule deletes this root after each test, so files left in the IBU
        // folders don't reach later tests.
        File root = temp.getRoot();
        in = new File(root, "ibu");
        // work, done and error sit inside in, which is why the tests count only plain files when
        // they list in.
        work = new File(in, "work");
        done = new File(in, "done");
        error = new File(in, "error");
        File[] folders = {in, work, done, error};
        for (int i = 0; i < FOLDER_KEYS.length; i++) {
            // The old value is saved before it is overwritten, so tearDown can restore it.
            savedFolders.put(FOLDER_KEYS[i], config.getOption(FOLDER_KEYS[i]));
            config.setOption(FOLDER_KEYS[i], folders[i].getPath());
        }
        in.mkdirs();
        // GreenMail listens on the SMTP setup of ServerSetupTest, where the tests wait for the
        // error mails.
        greenMail = new GreenMail(ServerSetupTest.SMTP);
        greenMail.start();
        transaction = SandraSchedulerConfigHelper.getSchedulerRootContext().beginTransaction();
    }

    /**
     * One IBU line of order code+commande for breeder eleveur (in a town of its own, so that no
     * duplicate is reported), on tour tourNumero of camion, delivered 15/01/2027.
     */
    protected String ibuLine(String commande, String eleveur, String camion, String tourNumero, int ordre) {
        // Only these columns get a value; every other column of HEADER becomes an empty field.
        Map<String, String> values = new HashMap<String, String>();
        values.put("societeCode", code);
        // Order, usine, raison sociale, ville and chauffeur codes carry the test code, so
        // tearDown's prefix searches find them. Breeder and camion codes stay short because they
        // are looked up together with the societe.
        values.put("commandeCode", code + commande);
        values.put("usineCode", code + "U");
        values.put("eleveurCode", eleveur);
        values.put("eleveurRaisonSociale", "GAEC " + eleveur + code);
        values.put("eleveurVille", "Ville " + eleveur + code);
        values.put("camionCode", camion);
        values.put("chauffeurCode", code + "D");
        values.put("tourNumero", tourNumero);
        values.put("tourDateLivraison", "15/01/2027");
        values.put("tourChargement", "14/01/2027 22:30");
        values.put("produitOrdreChargement", String.valueOf(ordre));
        values.put("produitOrdre", "1");
        values.put("produitCode", "P" + commande);
        values.put("produitQuantiteAChargee", "10");
        values.put("produitQuantiteLivree", "9");
        values.put("produitSilo", "S1");
        values.put("chargementCompartiments", "1-2");
        StringJoiner line = new StringJoiner(";", "", "\n");
        // trim drops the header's trailing newline before the split, so the last column name
        // matches. Writing fields in HEADER's order gives every line as many fields as the header.
        for (String column : HEADER.trim().split(";")) {
            line.add(values.getOrDefault(column, ""));
        }
        return line.toString();
    }

    protected File write(File folder, String date, String content) throws Exception {
        // Names follow code_sdra_date.txt, so all files of one test share the test's prefix and
        // the date part tells them apart.
        File file = new File(folder, code + "_sdra_" + date + ".txt");
        // The default charset is used for both writing and reading, so the content comparisons in
        // the tests round-trip.
        FileUtils.writeStringToFile(file, content, Charset.defaultCharset());
        return file;
    }

    protected String read(File file) throws Exception {
        return FileUtils.readFileToString(file, Charset.defaultCharset());
    }

    /** A new transaction, so that reads see what the injections committed. */
    protected void reopen() throws Exception {
        // Closing first drops the old session's cached objects before a new context begins.
        transaction.closeContext();
        transaction = SandraSchedulerConfigHelper.getSchedulerRootContext().beginTransaction();
    }

    protected Societe getSociete() throws Exception {
        // Null when nothing with the test code exists, a case tearDown checks for.
        return SandraDAOHelper.getSocieteDAO(transaction).findByCode(code);
    }

    protected Tour getTour(Camion camion, int numero) throws Exception {
        // Scans all tours of the camion and returns the first with that numero, or null when none
        // has it.
        for (Tour tour : SandraDAOHelper.getTourDAO(transaction).findAllByCamion(camion)) {
            if (tour.getNumero() == numero) {
                return tour;
            }
        }
        return null;
    }

    protected <E extends TopiaEntity> List<E> findLike(Class<E> contract, String property, String prefix)
            throws Exception {
        // The prefix is bound as a parameter with % appended, while the entity and property names
        // are joined into the HQL; findLike(Chauffeur.class, "code", code), for example, matches
        // every chauffeur whose code starts with the test code.
        return transaction.findAll("FROM " + contract.getName() + " e WHERE e." + property + " LIKE :prefix",
                "prefix", prefix + "%");
    }

    /**
     * A good file is injected and moved to done; in a second file, the unparseable line goes to the
     * parser error file and the line whose injection fails (no camion) to the injector error file,
     * each after the header, the next line is still injected, and one mail tells of both.
     */
    @Test
    public void injectFiles() throws Exception {
        // Three valid lines: tour 1 of K1 gets two stops, E1 at order 1 and E2 at order 2, and
        // tour 2 gets one.
        String good = HEADER + ibuLine("C1", "E1", "K1", "1", 1) + ibuLine("C2", "E2", "K1", "1", 2)
                + ibuLine("C3", "E1", "K1", "2", 1);
        // Its tourNumero is x instead of a number.
        String unparseable = ibuLine("C4", "E1", "K1", "x", 1);
        // An empty camionCode, the line with no camion.
        String failing = ibuLine("C5", "E1", "", "3", 1);
        write(in, "20270115", good);
        // A good line follows both bad ones, to show that errors don't stop the rest of the file.
        File errors = write(in, "20270116", HEADER + unparseable + failing + ibuLine("C6", "E2", "K1", "3", 1));

        new IBU(code).injectIBU();

        // listFiles(File::isFile) skips the work, done and error directories, which live inside
        // in.
        assertEquals(0, in.listFiles(File::isFile).length);
        assertEquals(0, work.listFiles().length);
        // The copy in done is exactly the input content.
        assertEquals(good, read(new File(done, code + "_sdra_20270115.txt")));
        assertTrue(new File(done, errors.getName()).isFile());
        // Error file names append _parser.err or _injector.err to the whole source name, .txt
        // included.
        assertEquals(HEADER + unparseable, read(new File(error, errors.getName() + "_parser.err")));
        assertEquals(HEADER + failing, read(new File(error, errors.getName() + "_injector.err")));
        // Waits up to 5 seconds, then expects exactly one mail, for the one file that had both
        // kinds of error.
        assertTrue(greenMail.waitForIncomingEmail(5000, 1));
        MimeMessage[] mails = greenMail.getReceivedMessages();
        assertEquals(1, mails.length);
        assertTrue(mails[0].getSubject().contains(errors.getName()));

        Camion camion = SandraDAOHelper.getCamionDAO(transaction).findByNaturalId("K1", getSociete());
        // Tours 1, 2 and 3; tour 3 comes from the C6 line, since the failed line with no camion
        // created nothing.
        assertEquals(3, SandraDAOHelper.getTourDAO(transaction).findAllByCamion(camion).size());
        Tour tour = getTour(camion, 1);
        assertEquals(code + "D", tour.getDefautChauffeur().getCode());
        assertEquals(2, tour.getEtapes().size());
        for (Etape etape : tour.getEtapes()) {
            // ibuLine puts ordre into produitOrdreChargement, and the test expects it as the
            // stop's order: 1 for C1 and E1, 2 for C2 and E2.
            String commande = etape.getOrdre() == 1 ? "C1" : "C2";
            assertEquals(etape.getOrdre() == 1 ? "E1" : "E2", etape.getEleveur().getCode());
            assertEquals(code + commande, etape.getProduits().iterator().next().getCommande().getNumero());
            // The compartments column "1-2" is expected on the first product's loading info.
            assertEquals("1-2", etape.getProduits().iterator().next().getInfoChargement().getCompartiments());
        }
        assertEquals(code + "C6", getTour(camion, 3).getEtapes().iterator().next().getProduits().iterator()
                .next().getCommande().getNumero());
    }

    /**
     * A file left in work by an earlier run is injected; a file whose name is already in done is
     * dropped from work and the done copy is kept.
     */
    @Test
    public void injectFilesFromWorkAndDone() throws Exception {
        // Written straight into work, as a file from a run that stopped before moving it.
        File left = write(work, "20270117", HEADER + ibuLine("C1", "E1", "K1", "4", 1));
        write(in, "20270118", HEADER + ibuLine("C2", "E1", "K1", "5", 1));
        // Same name as the new file in in but different content, so the assertion below shows that
        // the done copy is kept.
        File old = write(done, "20270118", "already done");

        new IBU(code).injectIBU();

        assertEquals(0, in.listFiles(File::isFile).length);
        assertEquals(0, work.listFiles().length);
        assertTrue(new File(done, left.getName()).isFile());
        assertEquals("already done", read(old));
        Camion camion = SandraDAOHelper.getCamionDAO(transaction).findByNaturalId("K1", getSociete());
        // Tour 4 comes from the file left in work; tour 5 is not checked.
        assertNotNull(getTour(camion, 4));
    }

    /**
     * Usines, transporteurs, camions, chauffeurs, autorisations, users, labels and events from pasted
     * content; an event without variables goes to the injector error file.
     */
    @Test
    public void injectReferenceContents() throws Exception {
        // The pasted-content methods are called on an IBU built without a code; the file job above
        // uses one built with the test code.
        IBU ibu = new IBU();
        ibu.injectUsines("code;adresse;codePostal;ville\n" + code + "U1;1 rue A;35000;Rennes\n"
                + code + "U2;2 rue B;29000;Brest\n");
        ibu.injectTransporteurs("STE;TRA;INTITULE\n" + code + ";TR1;Transports Un\n" + code + ";TR2;Transports Deux\n");
        // K2 names K1 as its codePrincipal, which the assertions below expect to make K2 an
        // associated camion of K1.
        ibu.injectCamions("code;societe;nbCompartiment;codePrincipal;transporteur\n" + "K1;" + code + ";4;;TR1\n"
                + "K2;" + code + ";2;K1;TR2\n");
        // CAM1 and CAM2 list the chauffeur's default camions; D2 leaves CAM2 empty.
        ibu.injectChauffeurs("trigramme;societe;nom;prenom;code;transporteur;CAM1;CAM2\n"
                + "ABC;" + code + ";Martin;Paul;" + code + "D1;TR1;K1;K2\n"
                + "DEF;" + code + ";Durand;Luc;" + code + "D2;TR2;K2;\n");
        // The flags 1 and 0 give create, load, update and delete; admin gets two authorizations.
        ibu.injectAutorisations("principal;expression;create;load;update;delete\n"
                + code + "admin;" + code + ".Tour;1;1;0;0\n" + code + "admin;" + code + ".Camion;1;1;1;1\n");
        // bob has an empty password and no principal.
        ibu.injectUsers("name;email;passwd;principal\n" + code + "alice;alice@localhost;secret;" + code + "admin\n"
                + code + "bob;bob@localhost;;\n");
        ibu.injectLabels("category;id;value\n" + code + ";a;Valeur A\n" + code + ";b;Valeur B\n");
        String noVariables = code + "3;\n";
        // The third event has an empty variables field, so only it goes to the error file.
        ibu.injectEvents("type;variables\n" + code + "1;name|url\n" + code + "2;a|b|c\n" + noVariables);

        assertEquals("Brest", SandraDAOHelper.getUsineDAO(transaction).findByCode(code + "U2").getVille());
        Societe societe = getSociete();
        Camion k1 = SandraDAOHelper.getCamionDAO(transaction).findByNaturalId("K1", societe);
        Camion k2 = SandraDAOHelper.getCamionDAO(transaction).findByNaturalId("K2", societe);
        assertEquals(4, k1.getNombreCompartiments());
        assertEquals("Transports Un", k1.getTransporteur().getName());
        assertEquals("TR2", k2.getTransporteur().getCode());
        // K2 is the only camion associated with K1.
        assertEquals(Arrays.asList(k2), new ArrayList<Camion>(k1.getCamionsAssocies()));
        Chauffeur d1 = SandraDAOHelper.getChauffeurDAO(transaction).findByNaturalId(code + "D1");
        assertEquals("ABC", d1.getTrigramme());
        assertTrue(k1.getDefautChauffeurs().contains(d1));
        // Both chauffeurs list K2, so it has two default chauffeurs.
        assertEquals(2, k2.getDefautChauffeurs().size());
        // Injecting camions is expected to create a user whose login is the societe code, a dash
        // and the camion code, here for K2.
        assertNotNull(TopiaSecurityDAOHelper.getTaasUserDAO(transaction).findByLogin(code + "-K2"));

        TaasPrincipal admin = TopiaSecurityDAOHelper.getTaasPrincipalDAO(transaction).findByName(code + "admin");
        assertEquals(2, admin.getAuthorizations().size());
        TaasUser alice = TopiaSecurityDAOHelper.getTaasUserDAO(transaction).findByLogin(code + "alice");
        assertEquals("alice@localhost", alice.getEmail());
        assertTrue(alice.getEnabled());
        assertTrue(alice.getPrincipals().contains(admin));
        assertNotNull(TopiaSecurityDAOHelper.getTaasUserDAO(transaction).findByLogin(code + "bob"));

        assertEquals("Valeur B", SandraDAOHelper.getLabelDAO(transaction).findByProperties("categorie", code,
                "id", "b").getValeur());
        assertEquals(Arrays.asList("a", "b", "c"),
                new ArrayList<String>(SandraDAOHelper.getEventDAO(transaction).findByType(code + "2").getVariables()));
        // The error file holds the header, then the failing line; it sits under log in the working
        // directory rather than the temporary folder, so tearDown deletes it by name.
        assertEquals("type;variables\n" + noVariables,
                read(new File(STRING_ERROR_DIR, "installEvents_injector.err")));
        assertTrue(greenMail.waitForIncomingEmail(5000, 1));
    }

    /**
     * Breeders from pasted IBU content get their GPS position, then the second is merged into the
     * first: its stop moves to the first, it is deleted and the pair is recorded. A pair naming an
     * unknown breeder changes nothing.
     */
    @Test
    public void injectBreederContents() throws Exception {
        IBU ibu = new IBU();
        ibu.injectIBUContent(HEADER + ibuLine("C1", "E1", "K1", "1", 1) + ibuLine("C2", "E2", "K1", "1", 2));
        // Columns are societe, breeder code, x and y; x and y become the point of the breeder's
        // tomtom GPS.
        ibu.injectEleveurGPS("societe;code;x;y\n" + code + ";E1;-1.5;48.1\n" + code + ";E2;-4.5;48.4\n");

        Societe societe = getSociete();
        Eleveur e1 = SandraDAOHelper.getEleveurDAO(transaction).findByNaturalId(societe, "E1");
        Eleveur e2 = SandraDAOHelper.getEleveurDAO(transaction).findByNaturalId(societe, "E2");
        assertEquals(-1.5, e1.getTomtomGPS().getPoint().getX(), 0);
        assertEquals(48.4, e2.getTomtomGPS().getPoint().getY(), 0);
        // E2's point and accesses are noted now, because after the merge E2 is gone and tearDown
        // can no longer reach them through it.
        orphanPoints.add(e2.getTomtomGPS());
        orphanAccesses.add(e2.getAccesEleveur());
        orphanAccesses.addAll(e2.getAccesSilos());
        // each breeder has a security action: the kept one's stays, the duplicate's goes with it
        ActionSecuriteDAO actionDAO = SandraDAOHelper.getActionSecuriteDAO(transaction);
        String kept = actionDAO.create("eleveur", e1, "commentaire", code).getTopiaId();
        String duplicate = actionDAO.create("eleveur", e2, "commentaire", code).getTopiaId();
        // Committed so that the stops and both actions are in the database before the merge runs.
        transaction.commitTransaction();

        // Columns are old societe, old breeder, new societe, new breeder: E2 merges into E1, and
        // E9 doesn't exist, so that line changes nothing.
        ibu.injectEleveurDuplicated("STEO;TIEO;STE;TIE\n" + code + ";E2;" + code + ";E1\n"
                + code + ";E9;" + code + ";E1\n");

        // A new transaction, so the checks below see the merge's committed result.
        reopen();
        societe = getSociete();
        assertNull(SandraDAOHelper.getEleveurDAO(transaction).findByNaturalId(societe, "E2"));
        Camion camion = SandraDAOHelper.getCamionDAO(transaction).findByNaturalId("K1", societe);
        for (Etape etape : getTour(camion, 1).getEtapes()) {
            assertEquals("E1", etape.getEleveur().getCode());
        }
        List<EleveursDoublons> doublons = SandraDAOHelper.getEleveursDoublonsDAO(transaction)
                .findAllByCodeSocieteOld(code);
        // Only the E2 pair is recorded, not the E9 one.
        assertEquals(1, doublons.size());
        assertEquals("E2", doublons.get(0).getCodeEleveurOld());
        actionDAO = SandraDAOHelper.getActionSecuriteDAO(transaction);
        assertEquals("E1", actionDAO.findByTopiaId(kept).getEleveur().getCode());
        // The duplicate's action is deleted along with it, not moved to E1.
        assertNull(actionDAO.findByTopiaId(duplicate));
    }

    /**
     * Deletes all rows of the test's code, the error files of pasted content, and restores the IBU
     * folders.
     */
    @After
    public void tearDown() throws Exception {
        try {
            // Starts from a fresh transaction whatever state the test left the old one in.
            reopen();
            Societe societe = getSociete();
            // The societe is null when a test failed before anything was injected, and then there
            // are no camions to walk.
            List<Camion> camions = societe == null ? new ArrayList<Camion>()
                    : SandraDAOHelper.getCamionDAO(transaction).findAllBySociete(societe);
            for (Camion camion : camions) {
                for (Tour tour : SandraDAOHelper.getTourDAO(transaction).findAllByCamion(camion)) {
                    // A tour's log is deleted before the tour itself.
                    Log log = SandraDAOHelper.getLogDAO(transaction).findByTourTopiaID(tour.getTopiaId());
                    if (log != null) {
                        SandraDAOHelper.getLogDAO(transaction).delete(log);
                    }
                    SandraDAOHelper.getTourDAO(transaction).delete(tour);
                }
                // Links to other camions and to chauffeurs are cleared before any camion or
                // chauffeur is deleted.
                camion.clearCamionsAssocies();
                camion.clearDefautChauffeurs();
            }
            // This commit writes the tour deletions and cleared links before users, camions and
            // chauffeurs go.
            transaction.commitTransaction();
            for (TaasUser user : findLike(TaasUser.class, "login", code)) {
                // A user's indicators are deleted before the user.
                UserIndicateurs indicateurs = SandraDAOHelper.getUserIndicateursDAO(transaction).findByTaasUser(user);
                if (indicateurs != null) {
                    SandraDAOHelper.getUserIndicateursDAO(transaction).delete(indicateurs);
                }
                TopiaSecurityDAOHelper.getTaasUserDAO(transaction).delete(user);
            }
            for (TaasPrincipal principal : findLike(TaasPrincipal.class, "name", code)) {
                TopiaSecurityDAOHelper.getTaasPrincipalDAO(transaction).delete(principal);
            }
            for (TaasAuthorization authorization : findLike(TaasAuthorization.class, "expression", code)) {
                TopiaSecurityDAOHelper.getTaasAuthorizationDAO(transaction).delete(authorization);
            }
            // Camions go only after their tours, their links and the users.
            for (Camion camion : camions) {
                SandraDAOHelper.getCamionDAO(transaction).delete(camion);
            }
            for (Chauffeur chauffeur : findLike(Chauffeur.class, "code", code)) {
                SandraDAOHelper.getChauffeurDAO(transaction).delete(chauffeur);
            }
            for (ActionSecurite action : findLike(ActionSecurite.class, "commentaire", code)) {
                SandraDAOHelper.getActionSecuriteDAO(transaction).delete(action);
            }
            // Copies, so that adding the current breeders' accesses and points doesn't alter the
            // test's own lists.
            List<InfoAccess> accesses = new ArrayList<InfoAccess>(orphanAccesses);
            List<PointGPS> points = new ArrayList<PointGPS>(orphanPoints);
            if (societe != null) {
                for (Transporteur transporteur : SandraDAOHelper.getTransporteurDAO(transaction)
                        .findAllByProperties("societe", societe)) {
                    SandraDAOHelper.getTransporteurDAO(transaction).delete(transporteur);
                }
                for (Eleveur eleveur : SandraDAOHelper.getEleveurDAO(transaction).findAllBySociete(societe)) {
                    accesses.addAll(eleveur.getAccesSilos());
                    // A breeder's accesses and GPS point are collected before the breeder is
                    // deleted and deleted after it.
                    accesses.add(eleveur.getAccesEleveur());
                    points.add(eleveur.getTomtomGPS());
                    SandraDAOHelper.getEleveurDAO(transaction).delete(eleveur);
                }
            }
            for (InfoAccess access : accesses) {
                SandraDAOHelper.getInfoAccessDAO(transaction).delete(access);
            }
            for (PointGPS point : points) {
                // A breeder without a GPS point adds null to the list, which is skipped here.
                if (point != null) {
                    SandraDAOHelper.getPointGPSDAO(transaction).delete(point);
                }
            }
            for (Commande commande : findLike(Commande.class, "numero", code)) {
                SandraDAOHelper.getCommandeDAO(transaction).delete(commande);
            }
            for (Usine usine : findLike(Usine.class, "code", code)) {
                SandraDAOHelper.getUsineDAO(transaction).delete(usine);
            }
            for (EleveursDoublons doublons : findLike(EleveursDoublons.class, "codeSocieteOld", code)) {
                SandraDAOHelper.getEleveursDoublonsDAO(transaction).delete(doublons);
            }
            for (Label label : findLike(Label.class, "categorie", code)) {
                SandraDAOHelper.getLabelDAO(transaction).delete(label);
            }
            for (Event event : findLike(Event.class, "type", code)) {
                SandraDAOHelper.getEventDAO(transaction).delete(event);
            }
            // The societe goes last, after everything that refers to it.
            if (societe != null) {
                SandraDAOHelper.getSocieteDAO(transaction).delete(societe);
            }
            transaction.commitTransaction();
            transaction.closeContext();
        } finally {
            // Restored in finally, so a failed cleanup still hands later tests the configured
            // folders.
            for (Map.Entry<String, String> folder : savedFolders.entrySet()) {
                SandraConfig.getConfig().setOption(folder.getKey(), folder.getValue());
            }
            FileUtils.deleteQuietly(new File(STRING_ERROR_DIR, "installEvents_parser.err"));
            FileUtils.deleteQuietly(new File(STRING_ERROR_DIR, "installEvents_injector.err"));
            // Deleting a directory only succeeds when it is empty, so any other files under log
            // are kept.
            STRING_ERROR_DIR.delete();
            // Stopped last, after the mail checks of every test are done.
            greenMail.stop();
        }
    }
}
