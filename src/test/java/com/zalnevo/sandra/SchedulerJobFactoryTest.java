/*
 * Tests each scheduler job against fixtures built once in setUpData and shared through static
 * fields. setUpData makes one société with three coded camions and a GUI camion, breeders set up
 * for each GPS and danger case, tours at chosen day offsets, and crons without expressions that
 * mail each event at once to the tests' recipient. Every test runs a job through run, then reads
 * its mail through mail, and purge empties the mailboxes before each test so an earlier mail
 * cannot match. Every committed entity goes through add, so tearDownData can delete it in reverse
 * order and put the saved mail setting back.
 */
package com.zalnevo.sandra;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.zalnevo.sandra.SandraConfig.SandraOption;
import com.zalnevo.sandra.SchedulerJobFactory.CleanUpNotification;
import com.zalnevo.sandra.SchedulerJobFactory.FindDangerousBreeder;
import com.zalnevo.sandra.SchedulerJobFactory.FindUnconnectedCamion;
import com.zalnevo.sandra.SchedulerJobFactory.IbuVerifier;
import com.zalnevo.sandra.SchedulerJobFactory.NoCoordGPSVerfier;
import com.zalnevo.sandra.SchedulerJobFactory.NotLockedGPSVerifier;
import com.zalnevo.sandra.SchedulerJobFactory.RazNumberOfConnection;
import com.zalnevo.sandra.SchedulerJobFactory.SchedulerJob;
import com.zalnevo.sandra.SchedulerJobFactory.SendStatsNotification;
import com.zalnevo.sandra.entities.Camion;
import com.zalnevo.sandra.entities.Commande;
import com.zalnevo.sandra.entities.Eleveur;
import com.zalnevo.sandra.entities.Etape;
import com.zalnevo.sandra.entities.InfoAccess;
import com.zalnevo.sandra.entities.Societe;
import com.zalnevo.sandra.entities.Tour;
import com.zalnevo.sandra.entities.UserIndicateurs;
import com.zalnevo.sandra.entities.UserIndicateursDAO;
import com.zalnevo.sandra.entities.Usine;
import com.zalnevo.sandra.entities.notifier.Cron;
import com.zalnevo.sandra.entities.notifier.Event;
import com.zalnevo.sandra.entities.sig.PointGPS;
import com.zalnevo.sandra.ibu.IBU;
import com.zalnevo.sandra.ibu.IbuFileComparator;
import com.zalnevo.sandra.notifier.SandraNotifier;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.mail.internet.MimeMessage;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.DateUtils;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.melravel.topia.TopiaContext;
import org.melravel.topia.TopiaSecurityDAOHelper;
import org.melravel.topia.persistence.TopiaDAO;
import org.melravel.topia.persistence.TopiaEntity;
import org.melravel.topia.taas.entities.TaasUser;

/**
 * Each job run through doAction in a transaction opened and closed as SchedulerJob.execute does,
 * over data of a société with a unique code, with mails to a unique recipient at GreenMail (port
 * of sandra.properties). The data is committed (the notifier has its own transaction) and deleted
 * after the tests, with the events that the shipped events.csv added.
 */
public class SchedulerJobFactoryTest {

    /**
     * This SMTP server is started once for the class, on ServerSetupTest's SMTP port, and stopped
     * in tearDownData.
     */
    protected static GreenMail greenMail;

    /**
     * "J" plus System.nanoTime() gives each run its own prefix. The codes of this run then clash
     * with no rows left by other runs, and the mail assertions only match this run's names.
     */
    protected static String code;

    /**
     * This is the code in lower case at localhost. mail() keeps only messages whose first
     * recipient equals it.
     */
    protected static String recipient;

    /**
     * This holds the configured SANDRA_EMAIL_TO value from before the tests, put back in
     * tearDownData.
     */
    protected static String emailTo;

    /** What the tests committed, deleted in reverse order. */
    protected static List<TopiaEntity> created = new ArrayList<TopiaEntity>();

    /**
     * This user gets no UserIndicateurs, so the RazNumberOfConnection test can check that the job
     * creates one.
     */
    protected static TaasUser userWithoutIndicateurs;

    /**
     * These are the indicators of C1's user, synchronised five days ago. setCounters fills them,
     * and the stats and reset tests read them.
     */
    protected static UserIndicateurs lateIndicateurs;

    protected static Camion late, recent;

    /**
     * noGps (tour 1, two days ago, no GPS), oldNoGps (twenty days ago), guiNoGps (on the GUI
     * camion), notLocked (GPS never modified), locked (four modifications), dangerous (red silo)
     * and veryDangerous (black access) each cover one job's include or exclude case.
     */
    protected static Eleveur noGps, oldNoGps, guiNoGps, notLocked, locked, dangerous, veryDangerous;

    protected static Tour tour;

    /**
     * This gives a new temporary folder per test, used by the IBU verifier test for its done, olds
     * and verifier folders.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void setUpData() throws Exception {
        greenMail = new GreenMail(ServerSetupTest.SMTP);
        greenMail.start();
        code = "J" + System.nanoTime();
        recipient = code.toLowerCase() + "@localhost";
        emailTo = SandraConfig.getConfig().getOption(SandraOption.SANDRA_EMAIL_TO.key);
        // Mails to the configured recipient go to this run's address for the whole class.
        SandraConfig.getConfig().setOption(SandraOption.SANDRA_EMAIL_TO.key, recipient);

        TopiaContext tx = SandraSchedulerConfigHelper.getSchedulerRootContext().beginTransaction();
        try {
            // the shipped events, and a cron without expression (mails at once) on each event sent
            List<Event> before = SandraDAOHelper.getEventDAO(tx).findAll();
            new IBU().injectEvents(IOUtils.toString(SchedulerJobFactoryTest.class.getResourceAsStream("/events.csv"),
                    StandardCharsets.UTF_8));
            for (Event event : SandraDAOHelper.getEventDAO(tx).findAll()) {
                // contains relies on the entities' equals. An event that was already there is not
                // recorded, so tearDownData leaves it in place.
                if (!before.contains(event)) {
                    created.add(event);
                }
            }
            for (String type : Arrays.asList("unconnectedCamion", "userIndicatorStats", "dangerousBreeder",
                    "commandesInError")) {
                // Each cron has no expression, so the notifier mails its event at once to the
                // recipient instead of queueing it.
                Cron cron = add(SandraDAOHelper.getCronDAO(tx).create(Cron.PROPERTY_LABEL, code + type,
                        Cron.PROPERTY_TEMPLATE, type, Cron.PROPERTY_ENABLE, true,
                        Cron.PROPERTY_EVENT, SandraDAOHelper.getEventDAO(tx).findByType(type)));
                cron.addRecipients(recipient);
            }

            Societe societe = add(SandraDAOHelper.getSocieteDAO(tx).createByNaturalId(code));
            TaasUser lateUser = add(TopiaSecurityDAOHelper.getTaasUserDAO(tx).create("login", code + "-late"));
            TaasUser recentUser = add(TopiaSecurityDAOHelper.getTaasUserDAO(tx).create("login", code + "-recent"));
            userWithoutIndicateurs = add(TopiaSecurityDAOHelper.getTaasUserDAO(tx).create("login", code + "-none"));
            // lastSynch five days ago puts C1 past the three-day threshold in the
            // unconnected-camion mail. recentIndicateurs, stamped now, stays under it.
            lateIndicateurs = add(SandraDAOHelper.getUserIndicateursDAO(tx).create("taasUser", lateUser,
                    "lastSynch", DateUtils.addDays(new Date(), -5)));
            UserIndicateurs recentIndicateurs = add(SandraDAOHelper.getUserIndicateursDAO(tx).create(
                    "taasUser", recentUser, "lastSynch", new Date()));
            // C1 synchronised 5 days ago, C2 today, C3 inactive (on C1's user), GUI left out of GPS checks
            late = add(camion(tx, societe, "-C1", true, lateIndicateurs));
            recent = add(camion(tx, societe, "-C2", true, recentIndicateurs));
            add(camion(tx, societe, "-C3", false, lateIndicateurs));
            // This camion's code is GUI, with no run prefix, unlike C1 to C3.
            Camion gui = add(SandraDAOHelper.getCamionDAO(tx).createByNaturalId("GUI", societe));

            // Level 0 is the green access given to noGps. It counts as a delivered breeder with an
            // access, but not a dangerous one.
            InfoAccess green = add(SandraDAOHelper.getInfoAccessDAO(tx).create("niveauSecurite", 0));
            noGps = add(eleveur(tx, societe, "-nogps", null, 0, green));
            oldNoGps = add(eleveur(tx, societe, "-old", null, 0, null));
            guiNoGps = add(eleveur(tx, societe, "-gui", null, 0, null));
            notLocked = add(eleveur(tx, societe, "-free", add(SandraDAOHelper.getPointGPSDAO(tx).create()), 0, null));
            locked = add(eleveur(tx, societe, "-locked", add(SandraDAOHelper.getPointGPSDAO(tx).create()), 4, null));
            // dangerous: a red silo; veryDangerous: a black breeder access
            dangerous = add(eleveur(tx, societe, "-red", null, 0, null));
            // This red access is tied to the breeder through its eleveur property, not set as its
            // accesEleveur like the black one below.
            add(SandraDAOHelper.getInfoAccessDAO(tx).create("niveauSecurite", 2, "eleveur", dangerous));
            InfoAccess black = add(SandraDAOHelper.getInfoAccessDAO(tx).create("niveauSecurite", 3));
            veryDangerous = add(eleveur(tx, societe, "-black", null, 0, black));
            // This silo access, at level 1, belongs to noGps, and the product line of tour 1
            // points to it.
            InfoAccess silo = add(SandraDAOHelper.getInfoAccessDAO(tx).create("niveauSecurite", 1,
                    "accesSilo", "porte", "eleveur", noGps));

            Commande commande = add(SandraDAOHelper.getCommandeDAO(tx).createByNaturalId(code + "-K"));
            Usine usine = add(SandraDAOHelper.getUsineDAO(tx).createByNaturalId(code + "-U"));
            // Tour 1 of C1, two days ago, stops at noGps and carries the one product line, ordered
            // 1, for commande K and usine U. The IBU verifier test matches its file lines against
            // that line.
            tour = add(tour(tx, late, 1, 2, noGps));
            SandraDAOHelper.getLigneProduitDAO(tx).create("etape", tour.getEtapes().get(0), "ordre", 1,
                    "commande", commande, "usine", usine, "silo", silo);
            // Tour 2 of C1 is twenty days ago, outside the week the GPS checks look at, so
            // oldNoGps must not be listed.
            add(tour(tx, late, 2, 20, oldNoGps));
            add(tour(tx, gui, 3, 2, guiNoGps));
            Tour recentTour = add(tour(tx, recent, 4, 1, notLocked));
            // A second stop on tour 4 puts locked on a recent delivery, so the non-locked check
            // has a locked breeder to leave out.
            SandraDAOHelper.getEtapeDAO(tx).createByNaturalId(2, recentTour, locked);
            // The data is committed because the jobs and the notifier read it through other
            // transactions.
            tx.commitTransaction();
        } finally {
            tx.closeContext();
        }
    }

    @AfterClass
    public static void tearDownData() throws Exception {
        SandraConfig.getConfig().setOption(SandraOption.SANDRA_EMAIL_TO.key, emailTo);
        greenMail.stop();
        TopiaContext tx = SandraSchedulerConfigHelper.getSchedulerRootContext().beginTransaction();
        try {
            // Deletion runs newest first, so an entity is removed before the ones it refers to,
            // which were created earlier.
            for (int i = created.size() - 1; i >= 0; i--) {
                TopiaDAO<TopiaEntity> dao = tx.getDAO(contract(created.get(i)));
                // Each entity is read again in this transaction. One that is already gone, for
                // example deleted along with another entity, is skipped.
                TopiaEntity entity = dao.findByTopiaId(created.get(i).getTopiaId());
                if (entity != null) {
                    dao.delete(entity);
                    tx.commitTransaction();
                }
            }
        } finally {
            tx.closeContext();
        }
    }

    @Before
    public void purge() throws Exception {
        // Mails from earlier tests are dropped, so mail() and the mail counts only see this test's
        // messages.
        greenMail.purgeEmailFromAllMailboxes();
    }

    @Test
    public void findUnconnectedCamionListsActiveCamionsNotSynchronisedFor3Days() throws Exception {
        run(new FindUnconnectedCamion());

        String body = mail("Camions non connectés depuis 3 jours");
        // C1, active and last synchronised five days ago, is listed with its société code.
        assertTrue(body, body.contains("- " + late.getCode() + " (société " + code + "), dernière synchronisation le"));
        // C2 synchronised today, and C3 is inactive even though its user synchronised five days
        // ago, so neither is listed.
        assertFalse(body, body.contains(recent.getCode()) || body.contains(code + "-C3"));
    }

    @Test
    public void noCoordGPSVerfierListsBreedersDeliveredLastWeekWithoutGPS() throws Exception {
        run(new NoCoordGPSVerfier());

        String body = mail("Eleveurs livrés sans coordonnées GPS");
        // noGps was delivered two days ago on tour 1 of C1 and has no GPS point, so it is listed
        // with the tour's date.
        assertTrue(body, body.contains("- camion " + late.getCode() + ", tour n° 1 du "
                + new SimpleDateFormat("dd/MM/yyyy").format(tour.getDateLivraison())
                + " : éleveur " + noGps.getCode()));
        // oldNoGps is outside the week, guiNoGps is on the GUI camion, and notLocked has a GPS
        // point, so none of them is listed.
        assertFalse(body, body.contains(oldNoGps.getCode()) || body.contains(guiNoGps.getCode())
                || body.contains(notLocked.getCode()));
    }

    @Test
    public void notLockedGPSVerifierListsBreedersDeliveredLastWeekWithGPSNeverModified() throws Exception {
        run(new NotLockedGPSVerifier());

        String body = mail("Eleveurs livrés aux coordonnées GPS non verrouillées");
        // Tour 4 of C2 is one day old and stops at notLocked, whose GPS point has zero
        // modifications.
        assertTrue(body, body.contains("- camion " + recent.getCode() + ", tour n° 4 du "));
        assertTrue(body, body.contains("éleveur " + notLocked.getCode()));
        // locked has four modifications, and noGps has no point at all, so both are left out.
        assertFalse(body, body.contains(locked.getCode()) || body.contains(noGps.getCode()));
    }

    @Test
    public void cleanUpNotificationEmptiesTheQueue() throws Exception {
        TopiaContext tx = SandraSchedulerConfigHelper.getSchedulerRootContext().beginTransaction();
        try {
            Event event = add(SandraDAOHelper.getEventDAO(tx).create(Event.PROPERTY_TYPE, code + "queued",
                    Event.PROPERTY_VARIABLES, Arrays.asList("name")));
            // This cron has an expression, so the notification is queued for later instead of
            // mailed at once.
            Cron cron = add(SandraDAOHelper.getCronDAO(tx).create(Cron.PROPERTY_LABEL, code + "queued",
                    Cron.PROPERTY_TEMPLATE, "unconnectedCamion", Cron.PROPERTY_ENABLE, true,
                    Cron.PROPERTY_EXPRESSION, "0 0 6 * * ?", Cron.PROPERTY_EVENT, event));
            cron.addRecipients(recipient);
            // The commit comes before notifyEvent because the notifier runs in its own transaction
            // and must see this event and cron.
            tx.commitTransaction();
            new SandraNotifier().notifyEvent(event.getType(), "queued");
            // One notification sent to this cron gives exactly one queued entry, which the job
            // then has to remove.
            assertEquals(1, SandraDAOHelper.getQueueDAO(tx).findAllByCron(cron).size());

            run(new CleanUpNotification());

            assertEquals(0, SandraDAOHelper.getQueueDAO(tx).findAllByCron(cron).size());
        } finally {
            tx.closeContext();
        }
    }

    @Test
    public void sendStatsNotificationMailsOneRowOf28ColumnsPerTruckUser() throws Exception {
        setCounters();

        run(new SendStatsNotification());

        List<String> lines = Arrays.asList(mail("Statistiques des utilisateurs camion").split("\n"));
        assertTrue(lines.toString(), lines.contains(SendStatsNotification.CSV_HEADER));
        assertEquals(28, SendStatsNotification.CSV_HEADER.split(";").length);
        // C1's breeders: 2 delivered (green access, none), no GPS; its silo: orange, filled for access
        String row = code + "-late;2;0;0;1;1;0;0;0;0;0;1;0;0;0;0;1;0;0;1;0;"
                + new SimpleDateFormat("dd/MM/yyyy").format(DateUtils.addDays(new Date(), -5)) + ";1;2;3;4;5;6";
        assertTrue(lines.toString(), lines.contains(row));
        assertEquals(28, row.split(";").length);
    }

    @Test
    public void razNumberOfConnectionSendsTheStatsThenResetsCountersAndCreatesMissingIndicators() throws Exception {
        setCounters();
        // The indicator ids from before the job are kept, so cleanup removes only the indicators
        // the job creates.
        Set<String> before = userIndicateursIds();
        try {
            run(new RazNumberOfConnection());

            String body = mail("Statistiques des utilisateurs camion");
            // The body must still hold C1's row with counters 1..6, which shows the stats are
            // mailed before the reset.
            assertTrue(body, body.matches("(?s).*\n" + code + "-late;[^\n]*;1;2;3;4;5;6\n.*"));
            TopiaContext tx = SandraSchedulerConfigHelper.getSchedulerRootContext().beginTransaction();
            try {
                UserIndicateursDAO dao = SandraDAOHelper.getUserIndicateursDAO(tx);
                UserIndicateurs indicateurs = dao.findByTopiaId(lateIndicateurs.getTopiaId());
                // All twelve counters read back as zero. The number of connections set to 3 in
                // setCounters is checked next for its reset to 0.
                assertArrayEquals(new int[12], new int[] {indicateurs.getNbMaj(), indicateurs.getNbGpsMaj(),
                        indicateurs.getNbSecuMaj(), indicateurs.getNbSynchGPRS(), indicateurs.getNbSynchWifi(),
                        indicateurs.getNbSynchAuto(), indicateurs.getNbSynchKo(), indicateurs.getNbNotifs(),
                        indicateurs.getNbOctetsReceivedGPRS(), indicateurs.getNbOctetsSendGPRS(),
                        indicateurs.getNbOctetsReceivedWifi(), indicateurs.getNbOctetsSendWifi()});
                assertEquals(0, indicateurs.getTaasUser().getNumberOfConnection());
                // The job made indicators for the user that had none.
                assertNotNull(dao.findByTaasUser(userWithoutIndicateurs));
            } finally {
                tx.closeContext();
            }
        } finally {
            // the indicators that the job made, for this test's user and any other user lacking one
            deleteUserIndicateursExcept(before);
        }
    }

    @Test
    public void findDangerousBreederListsBreedersWithAnAccessAboveLevel1() throws Exception {
        run(new FindDangerousBreeder());

        String body = mail("Eleveurs dangereux");
        // dangerous (red, level 2, on the silo side) and veryDangerous (black, level 3) are above
        // level 1, so both are listed.
        assertTrue(body, body.contains("- " + dangerous.getCode() + " ")
                && body.contains("- " + veryDangerous.getCode() + " "));
        // noGps has only a green access and a level-1 silo, so it is not listed.
        assertFalse(body, body.contains(noGps.getCode()));
    }

    @Test
    public void ibuVerifierMovesDoneFilesToOldsAndFilesInErrorToTheVerifierErrorFolder() throws Exception {
        File done = folder.newFolder("done");
        File olds = folder.newFolder("olds");
        File errors = folder.newFolder("verifier");
        String[] keys = {SandraOption.IBU_INTEGRATION_DONE.key, SandraOption.IBU_INTEGRATION_OLDS.key,
                SandraOption.IBU_INTEGRATION_VERIFIER_ERROR.key};
        String[] saved = new String[keys.length];
        for (int i = 0; i < keys.length; i++) {
            saved[i] = SandraConfig.getConfig().getOption(keys[i]);
            // The three folder options point to this test's folders. The finally block puts the
            // saved paths back.
            SandraConfig.getConfig().setOption(keys[i], new File[] {done, olds, errors}[i].getPath());
        }
        try {
            String header = "societeCode;commandeCode;usineCode;camionCode;tourNumero;tourDateLivraison;"
                    + "produitOrdreChargement;produitOrdre\n";
            // This line names société, commande K, usine U, C1, tour 1 at its date, and product
            // order 1, which matches the product line of setUpData.
            String line = code + ";" + code + "-K;" + code + "-U;" + late.getCode() + ";1;"
                    + new SimpleDateFormat("dd/MM/yyyy").format(tour.getDateLivraison()) + ";1;1\n";
            String ok = code + "_sdra_20260101.txt";
            String wrong = code + "_sdra_20260102.txt";
            // Only the matching file is in done for the first run.
            FileUtils.writeStringToFile(new File(done, ok), header + line, StandardCharsets.UTF_8);

            // every line matches a stop: the file goes to olds and nothing is sent
            run(new IbuVerifier());
            assertTrue(new File(olds, ok).isFile());
            assertEquals(0, greenMail.getReceivedMessages().length);

            FileUtils.writeStringToFile(new File(done, wrong),
                    header + line + line.replace("-K;", "-X;"), StandardCharsets.UTF_8);
            run(new IbuVerifier());

            // After both runs, done is empty: the matching file went to olds on the first run, and
            // the erroneous one went to the verifier folder renamed with _verifier.err.
            assertArrayEquals(new String[0], done.list());
            assertArrayEquals(new String[] {ok}, olds.list());
            assertArrayEquals(new String[] {wrong + "_verifier.err"}, errors.list());
            String body = mail("Commandes en erreur dans les fichiers IBU");
            // The mail names the file and lists the société code with the unknown commande code,
            // and says nothing of the matching file or of commande K.
            assertTrue(body, body.contains("Fichier " + wrong + " :\n- " + code + " - " + code + "-X\n"));
            assertFalse(body, body.contains(ok) || body.contains(code + "-K"));
        } finally {
            for (int i = 0; i < keys.length; i++) {
                SandraConfig.getConfig().setOption(keys[i], saved[i]);
            }
        }
    }

    /** The verifier's pattern sorts the done files by their date, as the IBU job's pattern does. */
    @Test
    public void ibuFilesSortByTheirDateWithTheVerifierAndTheIbuPatterns() {
        // The configured file pattern is checked both as it is and with "^S1" in front, as used
        // with a société prefix.
        String pattern = SandraSchedulerConfigHelper.getPatternFile(SandraConfig.getConfig());
        List<File> sorted = Arrays.asList(new File("S1_sdra_20261212100000.txt"),
                new File("S1_sdra_20261212100100.txt"), new File("S1_sdra_20261212100200.txt"));
        for (String ibuPattern : new String[] {pattern, "^S1" + pattern}) {
            // The input starts shuffled, and each pattern must restore the order of the names.
            List<File> files = new ArrayList<File>(Arrays.asList(sorted.get(2), sorted.get(0), sorted.get(1)));
            Collections.sort(files, new IbuFileComparator(ibuPattern));
            assertEquals(sorted, files);
        }
        // names that the pattern does not match sort first, as equals
        IbuFileComparator comparator = new IbuFileComparator(pattern);
        // Names the pattern does not match compare as 0 with each other and as -1 against a
        // matching name.
        assertEquals(0, comparator.compare(new File("a.txt"), new File("b.txt")));
        assertEquals(-1, comparator.compare(new File("a.txt"), sorted.get(0)));
    }

    @Test
    public void sortDataByCodeCamionGroupsRowsByCamionCodeAndEmptiesTheList() throws Exception {
        // The fourth column holds a camion topiaId, and rows are grouped by that camion's code.
        String[] first = {"e1", "b1", "t1", recent.getTopiaId()};
        String[] second = {"e2", "b2", "t2", late.getTopiaId()};
        String[] third = {"e3", "b3", "t3", recent.getTopiaId()};
        List<String[]> datas = new ArrayList<String[]>(Arrays.asList(first, second, third));
        TopiaContext tx = SandraSchedulerConfigHelper.getSchedulerRootContext().beginTransaction();
        try {
            List<String[]> sorted = SchedulerJobFactory.sortDataByCodeCamion(tx, datas);

            // C1's code sorts before C2's, so the late row comes first and the two recent rows
            // keep their input order: second, first, third.
            assertEquals(Arrays.asList(second, first, third), sorted);
            // The input list is emptied by the call.
            assertTrue(datas.isEmpty());
        } finally {
            tx.closeContext();
        }
    }

    /** Runs the job in a transaction opened and closed (committed) as SchedulerJob.execute does. */
    protected static void run(SchedulerJob job) throws Exception {
        // This uses the same open and close helpers as scheduled runs, so the job sees what it
        // would see when scheduled and its changes are committed on close.
        TopiaContext transaction = SchedulerJobFactory.beginTransaction();
        try {
            job.doAction(transaction);
        } finally {
            SchedulerJobFactory.closeTransaction(transaction);
        }
    }

    /** The body (with \n line ends) of the mail to the recipient of the tests whose subject holds the text. */
    protected static String mail(String subject) throws Exception {
        // This waits up to five seconds for at least one message, then scans everything received.
        // A slower second mail may not be there yet.
        greenMail.waitForIncomingEmail(5000, 1);
        for (MimeMessage message : greenMail.getReceivedMessages()) {
            if (message.getSubject().contains(subject)
                    && recipient.equals(message.getAllRecipients()[0].toString())) {
                // CRLF line ends are turned into \n, so the assertions can split and search on \n.
                return ((String) message.getContent()).replace("\r\n", "\n");
            }
        }
        // fail throws, so the return below is never reached.
        fail("No mail '" + subject + "' to " + recipient);
        return null;
    }

    /** Sets the counters shown in the stats of C1's user (auto, notifs, gprs, gps, secu, maj) to 1..6. */
    protected static void setCounters() throws Exception {
        TopiaContext tx = SandraSchedulerConfigHelper.getSchedulerRootContext().beginTransaction();
        try {
            UserIndicateurs indicateurs = SandraDAOHelper.getUserIndicateursDAO(tx).findByTopiaId(
                    lateIndicateurs.getTopiaId());
            indicateurs.setNbSynchAuto(1);
            indicateurs.setNbNotifs(2);
            indicateurs.setNbSynchGPRS(3);
            indicateurs.setNbGpsMaj(4);
            indicateurs.setNbSecuMaj(5);
            indicateurs.setNbMaj(6);
            // Three connections are set, so the reset test can see numberOfConnection go back to
            // 0.
            indicateurs.getTaasUser().setNumberOfConnection(3);
            tx.commitTransaction();
        } finally {
            tx.closeContext();
        }
    }

    protected static Set<String> userIndicateursIds() throws Exception {
        TopiaContext tx = SandraSchedulerConfigHelper.getSchedulerRootContext().beginTransaction();
        try {
            // These are the ids of every UserIndicateurs row, not only this run's.
            return new HashSet<String>(SandraHelper.extractIds(SandraDAOHelper.getUserIndicateursDAO(tx).findAll()));
        } finally {
            tx.closeContext();
        }
    }

    protected static void deleteUserIndicateursExcept(Set<String> kept) throws Exception {
        TopiaContext tx = SandraSchedulerConfigHelper.getSchedulerRootContext().beginTransaction();
        try {
            UserIndicateursDAO dao = SandraDAOHelper.getUserIndicateursDAO(tx);
            for (UserIndicateurs indicateurs : dao.findAll()) {
                // Every row not in the snapshot is deleted, including rows the job created for
                // users outside this run.
                if (!kept.contains(indicateurs.getTopiaId())) {
                    dao.delete(indicateurs);
                }
            }
            tx.commitTransaction();
        } finally {
            tx.closeContext();
        }
    }

    protected static <E extends TopiaEntity> E add(E entity) {
        // Entities are recorded in creation order, which tearDownData walks backwards.
        created.add(entity);
        return entity;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    protected static Class<TopiaEntity> contract(TopiaEntity entity) throws ClassNotFoundException {
        // The class is named by the topiaId up to "#". Example:
        // "com.zalnevo.sandra.entities.Camion#1" gives the Camion class, whose DAO tearDownData
        // then uses.
        return (Class) Class.forName(StringUtils.substringBefore(entity.getTopiaId(), "#"));
    }

    protected static Camion camion(TopiaContext tx, Societe societe, String suffix, boolean actif,
            UserIndicateurs indicateurs) throws Exception {
        // The camion code is the run code plus the suffix, for example code + "-C1", so assertions
        // can build it from code.
        Camion camion = SandraDAOHelper.getCamionDAO(tx).createByNaturalId(code + suffix, societe);
        camion.setActif(actif);
        camion.setUserIndicateurs(indicateurs);
        return camion;
    }

    protected static Eleveur eleveur(TopiaContext tx, Societe societe, String suffix, PointGPS gps,
            int nbTomTomGPSModif, InfoAccess accesEleveur) throws Exception {
        // The breeder code is the run code plus the suffix. nbTomTomGPSModif 0 marks a GPS point
        // never modified, and 4 marks a locked one.
        Eleveur eleveur = SandraDAOHelper.getEleveurDAO(tx).createByNaturalId(societe, code + suffix);
        eleveur.setTomtomGPS(gps);
        eleveur.setNbTomTomGPSModif(nbTomTomGPSModif);
        eleveur.setAccesEleveur(accesEleveur);
        return eleveur;
    }

    /** A tour of the camion delivered daysAgo (at midnight), with one stop at the eleveur. */
    protected static Tour tour(TopiaContext tx, Camion camion, int numero, int daysAgo, Eleveur eleveur)
            throws Exception {
        Tour tour = SandraDAOHelper.getTourDAO(tx).create("camion", camion, "numero", numero, "dateLivraison",
                DateUtils.truncate(DateUtils.addDays(new Date(), -daysAgo), Calendar.DATE));
        Etape etape = SandraDAOHelper.getEtapeDAO(tx).createByNaturalId(1, tour, eleveur);
        // The step is also added to the tour's list, so tour.getEtapes().get(0) works in setUpData
        // before the commit.
        tour.addEtapes(etape);
        return tour;
    }
}
