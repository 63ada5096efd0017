/*
 * Builds a complete truck data set before each test and deletes it after. The data goes in through
 * the IBU injection methods, keyed by a code made unique with System.nanoTime. The test then signs
 * in to the remote services as the truck user and opens a TopiaContext for reads. The camion,
 * eleveur and tour lookups all resolve through societe(), so they read through that context. Call
 * reopen() after a service call commits so those lookups see the new rows. Cleanup closes both,
 * then runs one JDBC statement at a time, each prefixed by the same chain of common table
 * expressions scoped to the code's company.
 */
package com.zalnevo.sandra.services;

import com.zalnevo.sandra.SandraDAOHelper;
import com.zalnevo.sandra.entities.Camion;
import com.zalnevo.sandra.entities.Eleveur;
import com.zalnevo.sandra.entities.Etape;
import com.zalnevo.sandra.entities.Societe;
import com.zalnevo.sandra.entities.Tour;
import com.zalnevo.sandra.entities.UserIndicateurs;
import com.zalnevo.sandra.ibu.IBU;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.HashMap;
import java.util.Map;
import java.util.StringJoiner;

import javax.naming.Context;

import org.junit.After;
import org.junit.Before;
import org.melravel.topia.TopiaContext;
import org.melravel.topia.TopiaSecurityDAOHelper;

/**
 * A truck's data, injected through IBU as the admin screen does: a company of its own code with a
 * carrier, trucks K1 (principal) and K2 (associated to K1), driver D (badge R) of K1, and the tours
 * 1 (breeders E1 then E2) and 2 (E1) of K1, plus the remote services signed in as the user that IBU
 * makes for K1. Every row of the code is deleted after each test.
 */
public abstract class TruckTestSupport extends HostTestSupport {

    /**
     * Column names of an IBU content file, separated by semicolons and ending with a newline.
     * ibuLine writes one value per name in this order, so adding or moving a column here changes
     * every generated line at once.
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
     * Unique for each test instance, since JUnit makes a new instance for each test method.
     * deleteTruck finds every row through it, either by company or as a LIKE prefix.
     */
    protected String code = "N" + System.nanoTime();

    /** The truck user of K1; the users injection sets its password to its login. */
    protected String login = code + "-" + code + "K1";

    protected ServiceSuivi serviceSuivi;

    protected ServiceTour serviceTour;

    protected ServiceWeb serviceWeb;

    /**
     * Opened last in injectTruck and closed first in deleteTruck. The DAO lookups below read
     * through it, so they see only what was visible when it began or at the last reopen().
     */
    protected TopiaContext transaction;

    /**
     * JNDI context signed in as the truck user. The three service fields are looked up from it,
     * and it is closed in deleteTruck.
     */
    protected Context context;

    /**
     * Each CSV text starts with its header row, and its values name codes injected by earlier
     * calls. With code N1, the truck lines name carrier N1T, the driver line names truck N1K1, and
     * the content lines name both, plus driver N1D.
     */
    @Before
    public void injectTruck() throws Exception {
        IBU ibu = new IBU();
        // With code N1 the single row is N1;N1T;Transports.
        ibu.injectTransporteurs("STE;TRA;INTITULE\n" + code + ";" + code + "T;Transports\n");
        // K1 has 4 compartments and an empty codePrincipal. K2 has 2 compartments and
        // codePrincipal K1.
        ibu.injectCamions("code;societe;nbCompartiment;codePrincipal;transporteur\n"
                + code + "K1;" + code + ";4;;" + code + "T\n" + code + "K2;" + code + ";2;" + code + "K1;" + code + "T\n");
        // Driver N1D with trigramme N1R, on K1 in CAM1, with CAM2 left empty.
        ibu.injectChauffeurs("trigramme;societe;nom;prenom;code;transporteur;CAM1;CAM2\n"
                + code + "R;" + code + ";Martin;Paul;" + code + "D;" + code + "T;" + code + "K1;\n");
        // Three order lines: C1 and C2 put breeders E1 and E2 on tour 1, and C3 puts E1 on tour 2.
        ibu.injectIBUContent(HEADER + ibuLine("C1", "E1", "1") + ibuLine("C2", "E2", "1") + ibuLine("C3", "E1", "2"));
        // Email and principal are empty, and the password is the login, which is exactly what
        // remote(login, login) signs in with next.
        ibu.injectUsers("name;email;passwd;principal\n" + login + ";;" + login + ";\n");
        context = remote(login, login);
        serviceSuivi = (ServiceSuivi) context.lookup("ServiceSuiviImpl/remote");
        serviceTour = (ServiceTour) context.lookup("ServiceTourImpl/remote");
        serviceWeb = (ServiceWeb) context.lookup("ServiceWebImpl/remote");
        transaction = ServiceHelper.getRootContext().beginTransaction();
    }

    /** One IBU line of order code+commande for breeder eleveur on tour tourNumero of K1. */
    protected String ibuLine(String commande, String eleveur, String tourNumero) {
        // Only the columns the truck data needs get a value; every other HEADER column is written
        // as an empty field.
        Map<String, String> values = new HashMap<String, String>();
        values.put("societeCode", code);
        values.put("commandeCode", code + commande);
        values.put("usineCode", code + "U");
        // Unlike orders, trucks and driver, the breeder code is not prefixed with the code, so
        // eleveur("E1") looks it up as given within the company.
        values.put("eleveurCode", eleveur);
        values.put("eleveurRaisonSociale", "GAEC " + eleveur + code);
        values.put("eleveurVille", "Ville " + eleveur + code);
        values.put("camionCode", code + "K1");
        values.put("chauffeurCode", code + "D");
        values.put("tourNumero", tourNumero);
        values.put("tourDateLivraison", "15/01/2027");
        values.put("produitOrdreChargement", "1");
        values.put("produitOrdre", "1");
        values.put("produitCode", "P" + commande);
        values.put("produitQuantiteAChargee", "10");
        values.put("produitSilo", "S1");
        values.put("chargementCompartiments", "1-2");
        // Delimiter ';', no prefix, newline suffix. With code N1, ibuLine("C1", "E1", "1") starts
        // N1;N1C1;;;;N1U;E1;GAEC E1N1;, has one field per HEADER column, and ends with a newline.
        StringJoiner line = new StringJoiner(";", "", "\n");
        // trim removes the trailing newline, so the last column name is chargementCompartiments
        // and matches its key in values instead of getting an empty field.
        for (String column : HEADER.trim().split(";")) {
            line.add(values.getOrDefault(column, ""));
        }
        return line.toString();
    }

    /** A new transaction, so that reads see what the services committed. */
    protected void reopen() throws Exception {
        // The old context is closed before a new one is begun, so only one stays open at a time.
        transaction.closeContext();
        transaction = ServiceHelper.getRootContext().beginTransaction();
    }

    protected Societe societe() throws Exception {
        // Looks up by the unique code through the current transaction; the other lookups build on
        // this result.
        return SandraDAOHelper.getSocieteDAO(transaction).findByCode(code);
    }

    protected Camion camion(String name) throws Exception {
        // name is a suffix such as K1 or K2, so the natural id is the full code plus that suffix
        // within this company.
        return SandraDAOHelper.getCamionDAO(transaction).findByNaturalId(code + name, societe());
    }

    protected Eleveur eleveur(String eleveurCode) throws Exception {
        // Breeder codes are stored unprefixed (E1, E2), so only the company tells this test's
        // breeders apart from others.
        return SandraDAOHelper.getEleveurDAO(transaction).findByNaturalId(societe(), eleveurCode);
    }

    protected Tour tour(int numero) throws Exception {
        // Linear scan of K1's tours by number. It returns null when none matches, so after
        // injection 1 and 2 are found and any other number gives null.
        for (Tour tour : SandraDAOHelper.getTourDAO(transaction).findAllByCamion(camion("K1"))) {
            if (tour.getNumero() == numero) {
                return tour;
            }
        }
        return null;
    }

    protected Etape etape(Tour tour, int ordre) {
        // Same scan over the tour's own steps by ordre, with no DAO call, returning null when no
        // step has that ordre.
        for (Etape etape : tour.getEtapes()) {
            if (etape.getOrdre() == ordre) {
                return etape;
            }
        }
        return null;
    }

    /** The counters of the truck user. */
    protected UserIndicateurs indicateurs() throws Exception {
        // Finds the TaasUser by login first, then the counters attached to that user, both through
        // the same transaction.
        return SandraDAOHelper.getUserIndicateursDAO(transaction).findByTaasUser(
                TopiaSecurityDAOHelper.getTaasUserDAO(transaction).findByLogin(login));
    }

    /**
     * Deletes, in the order of the foreign keys, every row of the code: the follow-ups and reports
     * of its tours, its tours, trucks, drivers, carriers, breeders with their accesses and points,
     * orders, factory, labels and users.
     */
    @After
    public void deleteTruck() throws Exception {
        // The Topia transaction and the remote context are closed first; the deletes then use
        // their own JDBC connection.
        transaction.closeContext();
        context.close();
        // Common table expressions built from the company code: s is the company, cam its trucks,
        // tr their tours, et their steps, lp the product lines of those steps, st the follow-ups
        // of tours and steps, el the company's breeders, and ia their access records. Each
        // statement evaluates them again, so rows deleted by an earlier statement are no longer in
        // a later statement's scope.
        String scope = "WITH s AS (SELECT topiaid FROM sandra.societe WHERE code = ?),"
                + " cam AS (SELECT topiaid FROM sandra.camion WHERE societe IN (SELECT topiaid FROM s)),"
                + " tr AS (SELECT topiaid, suivitour FROM sandra.tour WHERE camion IN (SELECT topiaid FROM cam)),"
                + " et AS (SELECT topiaid FROM sandra.etape WHERE tour IN (SELECT topiaid FROM tr)),"
                + " lp AS (SELECT topiaid, infochargement, commande FROM sandra.ligneproduit"
                + " WHERE etape IN (SELECT topiaid FROM et)),"
                + " st AS (SELECT suivitour AS topiaid FROM tr UNION SELECT suivitour FROM sandra.suivietape"
                + " WHERE etape IN (SELECT topiaid FROM et)),"
                + " el AS (SELECT topiaid, acceseleveur, tomtomgps FROM sandra.eleveur WHERE societe IN (SELECT topiaid FROM s)),"
                + " ia AS (SELECT topiaid, gps, trace FROM sandra.infoaccess WHERE eleveur IN (SELECT topiaid FROM el)"
                + " OR topiaid IN (SELECT acceseleveur FROM el))";
        // Statements starting with a comma add their own CTEs after scope, so one statement can
        // delete a row and, through RETURNING, the report it pointed to. The UPDATEs to NULL clear
        // references (tour to follow-up, truck to truck, breeder to access and GPS point) before
        // the referenced rows are deleted.
        String[] statements = {
            " DELETE FROM sandra.suiviligneproduit WHERE ligneproduit IN (SELECT topiaid FROM lp)"
                    + " OR suiviusine IN (SELECT topiaid FROM sandra.suiviusine WHERE suivitour IN (SELECT topiaid FROM st))",
            ", d AS (DELETE FROM sandra.suiviusine WHERE suivitour IN (SELECT topiaid FROM st) RETURNING crusine)"
                    + " DELETE FROM sandra.crusine WHERE topiaid IN (SELECT crusine FROM d)",
            ", d AS (DELETE FROM sandra.suivietape WHERE suivitour IN (SELECT topiaid FROM st)"
                    + " OR etape IN (SELECT topiaid FROM et) RETURNING cretape)"
                    + " DELETE FROM sandra.cretape WHERE topiaid IN (SELECT cretape FROM d)",
            ", u AS (UPDATE sandra.tour SET suivitour = NULL WHERE topiaid IN (SELECT topiaid FROM tr)),"
                    + " d AS (DELETE FROM sandra.suivitour WHERE topiaid IN (SELECT topiaid FROM st) RETURNING crtour)"
                    + " DELETE FROM sandra.crtour WHERE topiaid IN (SELECT crtour FROM d)",
            " DELETE FROM sandra.log WHERE tourtopiaid IN (SELECT topiaid FROM tr)",
            " DELETE FROM sandra.compteurskm WHERE camion IN (SELECT topiaid FROM cam)",
            ", d AS (DELETE FROM sandra.ligneproduit WHERE topiaid IN (SELECT topiaid FROM lp)),"
                    + " i AS (DELETE FROM sandra.infochargement WHERE topiaid IN (SELECT infochargement FROM lp))"
                    + " DELETE FROM sandra.commande WHERE topiaid IN (SELECT commande FROM lp)",
            " DELETE FROM sandra.etape WHERE topiaid IN (SELECT topiaid FROM et)",
            " DELETE FROM sandra.tour WHERE topiaid IN (SELECT topiaid FROM tr)",
            " DELETE FROM sandra.camions_defautchauffeurs WHERE camions IN (SELECT topiaid FROM cam)",
            " UPDATE sandra.camion SET camion = NULL WHERE topiaid IN (SELECT topiaid FROM cam)",
            ", d AS (DELETE FROM sandra.camion WHERE topiaid IN (SELECT topiaid FROM cam) RETURNING userindicateurs)"
                    + " DELETE FROM sandra.userindicateurs WHERE topiaid IN (SELECT userindicateurs FROM d)"
                    + " OR taasuser IN (SELECT topiaid FROM sandra.taasuser WHERE login LIKE (SELECT ? || '%'))",
            " DELETE FROM sandra.actionsecurite WHERE eleveur IN (SELECT topiaid FROM el)"
                    + " OR infoaccess IN (SELECT topiaid FROM ia)",
            ", u AS (UPDATE sandra.eleveur SET acceseleveur = NULL, tomtomgps = NULL"
                    + " WHERE topiaid IN (SELECT topiaid FROM el)),"
                    + " r AS (DELETE FROM sandra.infoaccess_risques WHERE infoaccess IN (SELECT topiaid FROM ia)),"
                    + " v AS (DELETE FROM sandra.infoaccess_usersverrouillage WHERE infoaccess IN (SELECT topiaid FROM ia)),"
                    + " d AS (DELETE FROM sandra.infoaccess WHERE topiaid IN (SELECT topiaid FROM ia)),"
                    + " p AS (DELETE FROM sandra.pointgps WHERE topiaid IN (SELECT tomtomgps FROM el)"
                    + " OR topiaid IN (SELECT gps FROM ia) OR tracegps IN (SELECT trace FROM ia))"
                    + " DELETE FROM sandra.tracegps WHERE topiaid IN (SELECT trace FROM ia)",
            " DELETE FROM sandra.eleveur WHERE topiaid IN (SELECT topiaid FROM el)",
            " DELETE FROM sandra.chauffeur WHERE code LIKE (SELECT ? || '%')",
            " DELETE FROM sandra.transporteur WHERE societe IN (SELECT topiaid FROM s)",
            " DELETE FROM sandra.usine WHERE code LIKE (SELECT ? || '%')",
            " DELETE FROM sandra.label WHERE categorie LIKE (SELECT ? || '%')",
            " DELETE FROM sandra.taasuser_principals WHERE taasuser IN"
                    + " (SELECT topiaid FROM sandra.taasuser WHERE login LIKE (SELECT ? || '%'))",
            " DELETE FROM sandra.taasuser WHERE login LIKE (SELECT ? || '%')",
            " DELETE FROM sandra.taasprincipal WHERE name LIKE (SELECT ? || '%')",
            " DELETE FROM sandra.societe WHERE topiaid IN (SELECT topiaid FROM s)"};
        // A plain JDBC connection to the local database, outside Topia; with JDBC's default
        // autocommit, each statement is committed as it runs.
        try (Connection connection = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/sandra", "postgres", "")) {
            for (String statement : statements) {
                // A leading comma means the statement continues the WITH list; otherwise a space
                // separates the last CTE from the DELETE or UPDATE.
                String sql = statement.startsWith(",") ? scope + statement : scope + " " + statement;
                try (PreparedStatement prepared = connection.prepareStatement(sql)) {
                    // Every parameter is the code: one in scope, plus one in each statement that
                    // matches by prefix. The loop therefore binds as many as the metadata reports,
                    // two for the chauffeur delete.
                    for (int i = 1; i <= prepared.getParameterMetaData().getParameterCount(); i++) {
                        prepared.setString(i, code);
                    }
                    prepared.executeUpdate();
                }
            }
        }
    }
}
