/*
 * Sets up and removes the data shared by the ServiceWeb integration tests and gives them helpers.
 * Before the class, a unique code is built from nanoTime. A GreenMail server is started on a free
 * port, and the host's mail port option is pointed at it. Factories, carrier, trucks, drivers, IBU
 * orders, users and an authorization are then injected through ServiceScheduleLocal, and two
 * remote sessions are opened. The helpers read the database in short transactions of their own,
 * poll GreenMail for a mail, and assert LogicException keys. After the class, the rows carrying
 * the code are deleted in dependency order over three commits, and the mail option and the note
 * files are restored or cleaned.
 */
package com.zalnevo.sandra.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.zalnevo.sandra.SandraConfig;
import com.zalnevo.sandra.SandraConfig.SandraOption;
import com.zalnevo.sandra.SandraConfigHelper;
import com.zalnevo.sandra.SandraDAOHelper;
import com.zalnevo.sandra.entities.ActionSecurite;
import com.zalnevo.sandra.entities.Camion;
import com.zalnevo.sandra.entities.Chauffeur;
import com.zalnevo.sandra.entities.Commande;
import com.zalnevo.sandra.entities.Eleveur;
import com.zalnevo.sandra.entities.EleveursDoublons;
import com.zalnevo.sandra.entities.InfoAccess;
import com.zalnevo.sandra.entities.Label;
import com.zalnevo.sandra.entities.Note;
import com.zalnevo.sandra.entities.Societe;
import com.zalnevo.sandra.entities.Tour;
import com.zalnevo.sandra.entities.Transporteur;
import com.zalnevo.sandra.entities.UserIndicateurs;
import com.zalnevo.sandra.entities.Usine;
import com.zalnevo.sandra.entities.sig.PointGPS;
import com.zalnevo.sandra.entities.synchro.Log;
import com.zalnevo.sandra.services.local.ServiceScheduleLocal;

import java.io.File;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;

import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.naming.Context;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.melravel.topia.TopiaContext;
import org.melravel.topia.TopiaSecurityDAOHelper;
import org.melravel.topia.persistence.TopiaEntity;
import org.melravel.topia.taas.entities.TaasAuthorization;
import org.melravel.topia.taas.entities.TaasPrincipal;
import org.melravel.topia.taas.entities.TaasUser;

/**
 * Data of the ServiceWeb tests, injected through IBU in the host under a unique code: a company
 * with a factory, a carrier, trucks K1 (principal) and K2 (associated to K1), a driver, breeders E1
 * and E2 (near names in one town) and E3, and two tours; an administrator (a user with no profile)
 * and a user with the company as profile, both signed in remotely. Mails go to a GreenMail of the
 * test. Every row of the code is deleted at the end.
 */
public abstract class ServiceWebTestSupport extends HostTestSupport {

    /**
     * Column names of the IBU CSV; ibuLine writes its values in this order. The trailing newline
     * ends the header row, so data lines can be appended directly.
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
     * The run's prefix: "w" plus nanoTime. Every row the tests make carries it in a code, login,
     * name, number or category, so deleteData can find those rows with a LIKE prefix query.
     */
    protected static String code;

    /**
     * topiaId of the company that the IBU lines create under the code; it is used as the
     * authorization expression, the user link and the profile id.
     */
    protected static String societeId;

    /** Logins (password = login) of the administrator and of the company's user. */
    protected static String adminLogin;

    protected static String societeLogin;

    /**
     * Remote session of the administrator, injected with the principal "web".
     */
    protected static ServiceWeb admin;

    /**
     * Remote session of the company's user, linked to societeId and holding a load authorization
     * on it.
     */
    protected static ServiceWeb societeUser;

    protected static GreenMail greenMail;

    /**
     * The host's mail port before the tests; deleteData puts it back.
     */
    protected static String savedPort;

    /** Whether the tests made the shared principal "societe" (deleted at the end if unused). */
    protected static boolean societePrincipalMade;

    /** Accesses and points left by a breeder deleted as a duplicate. */
    protected static List<String> orphans = new ArrayList<String>();

    @BeforeClass
    public static void injectData() throws Exception {
        // nanoTime keeps codes apart between runs and between test classes, since each class's
        // @BeforeClass makes a new one.
        code = "w" + System.nanoTime();
        adminLogin = code + "adm";
        societeLogin = code + "soc";
        orphans.clear();
        // Binding port 0 lets the system pick a free port. The socket closes at the end of the
        // try, so GreenMail can bind the same port afterwards.
        try (ServerSocket socket = new ServerSocket(0)) {
            greenMail = new GreenMail(new ServerSetup(socket.getLocalPort(), "127.0.0.1", "smtp"));
        }
        greenMail.start();
        // the host runs in this JVM on the same classes: its beans read this option
        savedPort = SandraConfig.getConfig().getOption(SandraOption.SANDRA_EMAIL_PORT.key);
        SandraConfig.getConfig().setOption(SandraOption.SANDRA_EMAIL_PORT.key,
                String.valueOf(greenMail.getSmtp().getPort()));

        // Read before injectUsers runs. It is true only when no "societe" principal existed yet,
        // so deleteData tries to remove that principal only in that case.
        societePrincipalMade = find(TaasPrincipal.class, "name", "societe").isEmpty();
        ServiceScheduleLocal schedule = (ServiceScheduleLocal) lookupLocal("ServiceScheduleImpl/local");
        // Each CSV refers to codes from an earlier one: trucks name TR1, the driver names TR1 and
        // K1, and the IBU lines name U1, K1 and D1.
        schedule.injectUsines("code;adresse;codePostal;ville\n" + code + "U1;1 rue des Usines;35000;Rennes\n");
        schedule.injectTransporteurs("STE;TRA;INTITULE\n" + code + ";TR1;Transports Un\n");
        // K2's codePrincipal column names K1, which associates K2 to K1; K1 and K3 leave it empty.
        // The compartment counts are 4, 2 and 1.
        schedule.injectCamions("code;societe;nbCompartiment;codePrincipal;transporteur\n"
                + "K1;" + code + ";4;;TR1\n" + "K2;" + code + ";2;K1;TR1\n" + "K3;" + code + ";1;;TR1\n");
        schedule.injectChauffeurs("trigramme;societe;nom;prenom;code;transporteur;CAM1;CAM2\n"
                + "ABC;" + code + ";Martin;Paul;" + code + "D1;TR1;K1;\n");
        // Three orders: C1 of E1 and C2 of E2 on tour 1, and C3 of E3 on tour 2, all on K1. E1 and
        // E2 share a town built from the code.
        schedule.injectIBU(HEADER + ibuLine("C1", "E1", "Dupont Marcel", "Ville" + code, "1", 1)
                + ibuLine("C2", "E2", "Dupond Marcel", "Ville" + code, "1", 2)
                + ibuLine("C3", "E3", "Lebreton Anne", "Autre" + code, "2", 1));
        // The company exists only after the IBU lines, whose societeCode column carries the code.
        // Its id is needed by the authorization and the link below.
        societeId = SandraDAOHelper.getSocieteDAO(begin()).findByCode(code).getTopiaId();
        // Each password equals the login. The administrator gets the principal "web", and the
        // company's user gets "societe".
        schedule.injectUsers("name;email;passwd;principal\n"
                + adminLogin + ";" + adminLogin + "@localhost;" + adminLogin + ";web\n"
                + societeLogin + ";" + societeLogin + "@localhost;" + societeLogin + ";societe\n");
        // the company's user: a profile authorization (load) on the company, linked to it
        schedule.injectAutorisations("principal;expression;create;load;update;delete\n"
                + societeLogin + ";" + societeId + ";0;1;0;0\n");
        TopiaContext transaction = begin();
        try {
            // The link to the company is set directly in the database, because the users CSV has
            // no column for it.
            TaasUser user = TopiaSecurityDAOHelper.getTaasUserDAO(transaction).findByLogin(societeLogin);
            user.setLink(societeId);
            transaction.commitTransaction();
        } finally {
            transaction.closeContext();
        }
        // The sessions are opened last, once all data and rights exist.
        admin = serviceWeb(adminLogin, adminLogin);
        societeUser = serviceWeb(societeLogin, societeLogin);
    }

    protected static ServiceWeb serviceWeb(String login, String password) throws Exception {
        // The remote bean is looked up in the context that remote() returns for this login and
        // password.
        Context context = remote(login, password);
        return (ServiceWeb) context.lookup("ServiceWebImpl/remote");
    }

    /** The local view of ServiceWeb in the host, for the types a remote call can't carry. */
    protected static ServiceWeb local() throws Exception {
        return (ServiceWeb) lookupLocal("ServiceWebImpl/local");
    }

    /** A local view of the host, by the name the beans bind under. */
    protected static Object lookupLocal(String name) throws Exception {
        javax.naming.NamingException failure = null;
        // Tries each name prefix in turn and returns the first lookup that succeeds; the empty
        // prefix last tries the bare name.
        for (String prefix : new String[] {"openejb/local/", "openejb:local/", "java:openejb/local/", ""}) {
            try {
                return container.getJndiContext().lookup(prefix + name);
            } catch (javax.naming.NamingException e) {
                failure = e;
            }
        }
        // When every prefix fails, prints each top-level JNDI binding and then throws the failure
        // of the last name tried.
        javax.naming.NamingEnumeration<javax.naming.NameClassPair> names = container.getJndiContext().list("");
        while (names.hasMore()) {
            System.out.println("JNDI " + names.next());
        }
        throw failure;
    }

    /** One IBU line: order code+commande of breeder eleveur, on tour tourNumero of K1. */
    protected static String ibuLine(String commande, String eleveur, String raisonSociale, String ville,
            String tourNumero, int ordre) {
        // Only the columns put here get a value; getOrDefault leaves the other columns empty.
        Map<String, String> values = new HashMap<String, String>();
        values.put("societeCode", code);
        values.put("commandeCode", code + commande);
        values.put("usineCode", code + "U1");
        values.put("eleveurCode", eleveur);
        values.put("eleveurRaisonSociale", raisonSociale);
        values.put("eleveurAdresse", "Lieu-dit " + eleveur);
        values.put("eleveurCodePostal", "35190");
        values.put("eleveurVille", ville);
        // The order number becomes the phone's last digit and the loading order; for example,
        // ordre 2 ends the phone with "02".
        values.put("eleveurTelephone", "02 99 00 00 0" + ordre);
        values.put("camionCode", "K1");
        values.put("chauffeurCode", code + "D1");
        values.put("tourNumero", tourNumero);
        values.put("tourDateLivraison", "15/01/2027");
        values.put("tourChargement", "14/01/2027 22:30");
        values.put("produitOrdreChargement", String.valueOf(ordre));
        values.put("produitOrdre", "1");
        // The product code is "P" plus the order suffix, for example "PC1".
        values.put("produitCode", "P" + commande);
        values.put("produitQuantiteAChargee", "10");
        values.put("produitSilo", "S1");
        values.put("chargementCompartiments", "1-2");
        // Joins with ";", with no prefix and a newline suffix, so each line can be appended after
        // HEADER.
        StringJoiner line = new StringJoiner(";", "", "\n");
        // HEADER is trimmed first; otherwise the last name would read "chargementCompartiments\n",
        // and its value "1-2" would not be found.
        for (String column : HEADER.trim().split(";")) {
            line.add(values.getOrDefault(column, ""));
        }
        return line.toString();
    }

    /** A transaction of the root context, closed by the caller (or left to the garbage collector). */
    protected static TopiaContext begin() throws Exception {
        // Each call opens a new transaction on the root context.
        return ServiceHelper.getRootContext().beginTransaction();
    }

    @SuppressWarnings("unchecked")
    protected static <E> List<E> find(Class<E> contract, String property, Object value) throws Exception {
        TopiaContext transaction = begin();
        try {
            // The query is built from the entity's class name and the property name, and the value
            // is bound as a parameter. The list is returned after the finally block closes the
            // transaction.
            return transaction.findAll("FROM " + contract.getName() + " e WHERE e." + property + " = :v", "v", value);
        } finally {
            transaction.closeContext();
        }
    }

    protected static Eleveur eleveur(String eleveurCode) throws Exception {
        TopiaContext transaction = begin();
        try {
            Societe societe = SandraDAOHelper.getSocieteDAO(transaction).findByCode(code);
            // A breeder's natural id takes the company first and then the breeder code; a truck's
            // takes the code first, as camion() shows.
            return SandraDAOHelper.getEleveurDAO(transaction).findByNaturalId(societe, eleveurCode);
        } finally {
            transaction.closeContext();
        }
    }

    protected static Camion camion(String camionCode) throws Exception {
        TopiaContext transaction = begin();
        try {
            Societe societe = SandraDAOHelper.getSocieteDAO(transaction).findByCode(code);
            return SandraDAOHelper.getCamionDAO(transaction).findByNaturalId(camionCode, societe);
        } finally {
            transaction.closeContext();
        }
    }

    protected static List<String> ids(List<? extends TopiaEntity> entities) {
        List<String> result = new ArrayList<String>();
        for (TopiaEntity entity : entities) {
            result.add(entity.getTopiaId());
        }
        return result;
    }

    /** The mail of the test's GreenMail to this address whose subject holds this text. */
    protected static MimeMessage mail(String to, String subject) throws Exception {
        // Polls up to 50 times with 200 ms between rounds, so it waits about ten seconds before
        // failing.
        for (int i = 0; i < 50; i++) {
            for (MimeMessage message : greenMail.getReceivedMessages()) {
                // Matches a substring of the joined recipients and of the subject. The first
                // matching message is returned, so an earlier mail with the same subject to the
                // same address wins.
                if (InternetAddress.toString(message.getAllRecipients()).contains(to)
                        && message.getSubject().contains(subject)) {
                    return message;
                }
            }
            Thread.sleep(200);
        }
        throw new AssertionError("No mail '" + subject + "' to " + to);
    }

    protected static String text(MimeMessage message) throws Exception {
        // A plain text message's content is a String, which is returned as it is.
        return String.valueOf(message.getContent());
    }

    protected interface Call {
        void run() throws Exception;
    }

    /** The call fails with a LogicException of this key. */
    protected static void assertLogic(String key, Call call) throws Exception {
        // fail throws an AssertionError, not a LogicException, so it escapes the catch and fails
        // the test; any other exception type also propagates.
        try {
            call.run();
            fail("LogicException " + key + " expected");
        } catch (LogicException e) {
            // The service carries the key as the exception's message.
            assertEquals(key, e.getMessage());
        }
    }

    @AfterClass
    public static void deleteData() throws Exception {
        // Deletion runs in three stages, each with its own commit, so that references are cleared
        // before their targets go.
        TopiaContext transaction = begin();
        try {
            Societe societe = SandraDAOHelper.getSocieteDAO(transaction).findByCode(code);
            // The return still runs the finally block, so the mail port is restored and GreenMail
            // is stopped even when injection never made the company.
            if (societe == null) {
                return;
            }
            // The trucks are read once here and deleted in the last stage.
            List<Camion> camions = SandraDAOHelper.getCamionDAO(transaction).findAllBySociete(societe);
            for (Camion camion : camions) {
                for (Tour tour : SandraDAOHelper.getTourDAO(transaction).findAllByCamion(camion)) {
                    // A tour's sync log is deleted before the tour itself.
                    Log log = SandraDAOHelper.getLogDAO(transaction).findByTourTopiaID(tour.getTopiaId());
                    if (log != null) {
                        SandraDAOHelper.getLogDAO(transaction).delete(log);
                    }
                    SandraDAOHelper.getTourDAO(transaction).delete(tour);
                }
                // The truck's links to associated trucks, default drivers and user indicators are
                // cleared and committed first. The indicators are deleted in the last stage,
                // before the trucks that referred to them.
                camion.clearCamionsAssocies();
                camion.clearDefautChauffeurs();
                camion.setUserIndicateurs(null);
            }
            transaction.commitTransaction();
            List<Eleveur> eleveurs = SandraDAOHelper.getEleveurDAO(transaction).findAllBySociete(societe);
            for (Eleveur eleveur : eleveurs) {
                // Iterates over copies, because deleting an action or a note may change the
                // breeder's own collection.
                for (ActionSecurite action : new ArrayList<ActionSecurite>(eleveur.getActionSecurite())) {
                    SandraDAOHelper.getActionSecuriteDAO(transaction).delete(action);
                }
                for (Note note : new ArrayList<Note>(eleveur.getNotes())) {
                    SandraDAOHelper.getNoteDAO(transaction).delete(note);
                }
            }
            // Also deletes notes whose name starts with the code, even when no breeder of the
            // company holds them.
            for (Note note : like(transaction, Note.class, "nom", code)) {
                SandraDAOHelper.getNoteDAO(transaction).delete(note);
            }
            // The set keeps one copy of an access that is reached both as a silo access and as a
            // breeder access.
            Set<InfoAccess> accesses = new LinkedHashSet<InfoAccess>();
            List<PointGPS> points = new ArrayList<PointGPS>();
            for (Eleveur eleveur : eleveurs) {
                accesses.addAll(eleveur.getAccesSilos());
                accesses.add(eleveur.getAccesEleveur());
                points.add(eleveur.getTomtomGPS());
                // Accesses and GPS points are collected before the breeder is deleted and removed
                // after it, because the breeder refers to them.
                SandraDAOHelper.getEleveurDAO(transaction).delete(eleveur);
            }
            for (String orphan : orphans) {
                // The kind of entity is told by the class-name prefix of its topiaId; any id
                // without that prefix is looked up as a GPS point.
                TopiaEntity entity = orphan.startsWith(InfoAccess.class.getName())
                        ? SandraDAOHelper.getInfoAccessDAO(transaction).findByTopiaId(orphan)
                        : SandraDAOHelper.getPointGPSDAO(transaction).findByTopiaId(orphan);
                if (entity instanceof InfoAccess) {
                    accesses.add((InfoAccess) entity);
                } else {
                    points.add((PointGPS) entity);
                }
            }
            for (InfoAccess access : accesses) {
                // A breeder without an access or a point adds null, and a lookup of a missing id
                // returns null, so both are skipped.
                if (access != null) {
                    // The lock users are cleared before the access is deleted.
                    access.clearUsersVerrouillage();
                    SandraDAOHelper.getInfoAccessDAO(transaction).delete(access);
                }
            }
            for (PointGPS point : points) {
                if (point != null) {
                    SandraDAOHelper.getPointGPSDAO(transaction).delete(point);
                }
            }
            transaction.commitTransaction();

            List<TaasAuthorization> authorizations = new ArrayList<TaasAuthorization>();
            // Matches every login starting with the code: the two sessions' users, users made by
            // tests, and trucks' users such as "code-K4". Each user's indicators are deleted
            // before the user.
            for (TaasUser user : like(transaction, TaasUser.class, "login", code)) {
                UserIndicateurs indicateurs = SandraDAOHelper.getUserIndicateursDAO(transaction).findByTaasUser(user);
                if (indicateurs != null) {
                    SandraDAOHelper.getUserIndicateursDAO(transaction).delete(indicateurs);
                }
                TopiaSecurityDAOHelper.getTaasUserDAO(transaction).delete(user);
            }
            // Authorizations are collected from the principals named with the code, such as the
            // company user's login used in injectAutorisations, and are deleted after those
            // principals. The LinkedHashSet drops an authorization held twice.
            for (TaasPrincipal principal : like(transaction, TaasPrincipal.class, "name", code)) {
                authorizations.addAll(principal.getAuthorizations());
                TopiaSecurityDAOHelper.getTaasPrincipalDAO(transaction).delete(principal);
            }
            for (TaasAuthorization authorization : new LinkedHashSet<TaasAuthorization>(authorizations)) {
                TopiaSecurityDAOHelper.getTaasAuthorizationDAO(transaction).delete(authorization);
            }
            // The trucks can go now that their tours, links and user indicators are gone.
            for (Camion camion : camions) {
                SandraDAOHelper.getCamionDAO(transaction).delete(camion);
            }
            for (Chauffeur chauffeur : like(transaction, Chauffeur.class, "code", code)) {
                SandraDAOHelper.getChauffeurDAO(transaction).delete(chauffeur);
            }
            for (Transporteur transporteur : SandraDAOHelper.getTransporteurDAO(transaction)
                    .findAllByProperties("societe", societe)) {
                SandraDAOHelper.getTransporteurDAO(transaction).delete(transporteur);
            }
            for (Commande commande : like(transaction, Commande.class, "numero", code)) {
                SandraDAOHelper.getCommandeDAO(transaction).delete(commande);
            }
            for (Usine usine : like(transaction, Usine.class, "code", code)) {
                SandraDAOHelper.getUsineDAO(transaction).delete(usine);
            }
            for (EleveursDoublons doublons : like(transaction, EleveursDoublons.class, "codeSocieteOld", code)) {
                SandraDAOHelper.getEleveursDoublonsDAO(transaction).delete(doublons);
            }
            for (Label label : like(transaction, Label.class, "categorie", code)) {
                SandraDAOHelper.getLabelDAO(transaction).delete(label);
            }
            // The company goes last, after every row that referred to it, in the third commit.
            SandraDAOHelper.getSocieteDAO(transaction).delete(societe);
            transaction.commitTransaction();
        } finally {
            transaction.closeContext();
            // Runs in the finally block, so the mail port is restored and GreenMail stopped even
            // when a deletion fails.
            SandraConfig.getConfig().setOption(SandraOption.SANDRA_EMAIL_PORT.key, savedPort);
            greenMail.stop();
            // Removes the note files whose name starts with the code; listFiles gives null when
            // the directory is missing, which the loop condition covers.
            File[] files = new File(SandraConfigHelper.getNoteDir(SandraConfig.getConfig()))
                    .listFiles((dir, name) -> name.startsWith(code));
            for (int i = 0; files != null && i < files.length; i++) {
                files[i].delete();
            }
        }
        // Outside the finally block, so it runs only when the try block ends without returning
        // early or throwing.
        if (societePrincipalMade) {
            deleteUnusedSocietePrincipal();
        }
    }

    /** The shared principal "societe" made by these tests, when no other user holds it. */
    protected static void deleteUnusedSocietePrincipal() throws Exception {
        TopiaContext transaction = begin();
        try {
            TaasPrincipal principal = TopiaSecurityDAOHelper.getTaasPrincipalDAO(transaction).findByName("societe");
            // The principal is deleted only when no user holds it any more.
            if (principal != null && transaction.findAll("SELECT u FROM " + TaasUser.class.getName()
                    + " u JOIN u.principals p WHERE p = :p", "p", principal).isEmpty()) {
                TopiaSecurityDAOHelper.getTaasPrincipalDAO(transaction).delete(principal);
                transaction.commitTransaction();
            }
        } catch (Exception e) {
            // kept: another run holds it
        } finally {
            transaction.closeContext();
        }
    }

    @SuppressWarnings("unchecked")
    protected static <E> List<E> like(TopiaContext transaction, Class<E> contract, String property, String prefix)
            throws Exception {
        // Appends "%" to the prefix. The code holds only "w" and digits, so it adds no other LIKE
        // wildcard.
        return transaction.findAll("FROM " + contract.getName() + " e WHERE e." + property + " LIKE :prefix",
                "prefix", prefix + "%");
    }
}
