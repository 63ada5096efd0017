/*
 * Builds, once when the class is initialised, a fixed two-level lookup from the entity being
 * searched and the entity type of the current profile to a Filter holding HQL fragments that
 * narrow that search. The static block fills the shared filters map, and getFilter only reads it,
 * so callers receive the Filter instances stored there. The fragments refer to the searched entity
 * by a lower-case alias such as tour, etape or camion. They also contain the named parameters
 * :profil, :datePrevious8 or :user, so the query using a Filter must declare that alias and bind
 * every parameter its fragments mention.
 */
package com.zalnevo.sandra.security;

import com.zalnevo.sandra.entities.Camion;
import com.zalnevo.sandra.entities.ChargementUsineConfig;
import com.zalnevo.sandra.entities.Chauffeur;
import com.zalnevo.sandra.entities.Eleveur;
import com.zalnevo.sandra.entities.EleveursDoublons;
import com.zalnevo.sandra.entities.Etape;
import com.zalnevo.sandra.entities.InfoAccess;
import com.zalnevo.sandra.entities.Label;
import com.zalnevo.sandra.entities.LigneProduit;
import com.zalnevo.sandra.entities.Note;
import com.zalnevo.sandra.entities.Societe;
import com.zalnevo.sandra.entities.Tour;
import com.zalnevo.sandra.entities.Transporteur;
import com.zalnevo.sandra.entities.UserIndicateurs;
import com.zalnevo.sandra.entities.Usine;
import com.zalnevo.sandra.entities.notifier.Cron;
import com.zalnevo.sandra.entities.notifier.Event;
import com.zalnevo.sandra.entities.notifier.Queue;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.melravel.topia.persistence.TopiaEntity;
import org.melravel.topia.taas.entities.TaasUser;

/**
 * This class contains the objects to know how to filter a request depending on
 * the class we search and the profile wanted.
 *
 */
public class FilterManagerProfil {

    /**
     * Logger
     */
    private static final Log log = LogFactory.getLog(FilterManagerProfil.class);

    /**
     * this map contain for each distinct search class the filters of all
     * available profil
     */
    protected static Map<Class<? extends TopiaEntity>, Map<Class<? extends TopiaEntity>, Filter>> filters = new HashMap<Class<? extends TopiaEntity>, Map<Class<? extends TopiaEntity>, Filter>>();

    /**
     * param profil group name
     */
    public static String PARAM_PROFIL_NAME = "profil";

    /**
     * param profil group
     */
    public static String PARAM_PROFIL = ":" + PARAM_PROFIL_NAME;

    /**
     * param profil date mini names
     */
    public static String PARAM_DATE_PREVIOUS_8_NAME = "datePrevious8";

    /**
     * param profil date mini
     */
    public static String PARAM_DATE_PREVIOUS_8 = ":"
            + PARAM_DATE_PREVIOUS_8_NAME;

    /**
     * param profil user Id name
     */
    public static String PARAM_USER_NAME = "user";

    /**
     * param profil user Id
     */
    public static String PARAM_USER = ":" + PARAM_USER_NAME;

    /**
     * static part for init filterManagerProfil
     */
    static {

        // search for class tour
        Map<Class<? extends TopiaEntity>, Filter> filter = new HashMap<Class<? extends TopiaEntity>, Filter>();
        // The inner map is registered in filters before it is filled; this works because filters
        // holds a reference to the same HashMap, so the puts below land in the registered table.
        // The static field initialisers above run in textual order before this block, so
        // PARAM_PROFIL already holds ":profil" when it is concatenated here. Every Tour filter
        // except EleveursDoublons combines a profile test, the exclusion of trucks coded 'GUI',
        // and an EXISTS requiring at least one étape of the tour with a non-empty produits
        // collection; EleveursDoublons keeps only the 'GUI' exclusion.
        filters.put(Tour.class, filter);

        // profil Societe
        filter.put(Societe.class, new Filter("tour.camion.societe.topiaId IN ("
                + PARAM_PROFIL + ") " + "AND tour.camion.code != 'GUI' "
                + "AND EXISTS (SELECT etape_ FROM " + Etape.class.getName()
                + " etape_ WHERE etape_.tour = tour AND etape_.produits is not empty)"));

        // profil Transporteur

        filter.put(
                Transporteur.class,
                new Filter(
                        "tour.camion.transporteur.topiaId IN (" + PARAM_PROFIL
                                + ") " + "AND tour.camion.code != 'GUI' "
                                + "AND EXISTS (SELECT etape_ FROM "
                                + Etape.class.getName()
                                + " etape_ WHERE etape_.tour = tour AND etape_.produits is not empty)"));

        // profil Camion

        filter.put(Camion.class, new Filter("tour.camion.topiaId IN ("
                + PARAM_PROFIL
                + ") "
                + "AND tour.camion.code != 'GUI' "
                + "AND EXISTS (SELECT etape_ FROM "
                + Etape.class.getName()
                + " etape_ WHERE etape_.tour = tour AND etape_.produits is not empty)"));

        // profil Chauffeur

        filter.put(
                Chauffeur.class,
                new Filter(
                        "tour.defautChauffeur.topiaId IN (" + PARAM_PROFIL
                                + ") " + "AND tour.camion.code != 'GUI' "
                                + "AND EXISTS (SELECT etape_ FROM "
                                + Etape.class.getName()
                                + " etape_ WHERE etape_.tour = tour AND etape_.produits is not empty)"));

        // profil Usine

        filter.put(
                Usine.class,
                new Filter(
                        "JOIN tour.etapes as _etape JOIN _etape.produits as _produit",
                        "_produit.usine.topiaId IN ( " + PARAM_PROFIL + ") "
                        + "AND tour.camion.code != 'GUI' "
                        + "AND EXISTS (SELECT etape_ FROM "
                        + Etape.class.getName()
                        + " etape_ WHERE etape_.tour = tour AND etape_.produits is not empty)"));

        // profil Eleveur

        filter.put(
                Eleveur.class,
                new Filter(
                        Etape.class.getName() + " _etape",
                        "_etape.tour = tour and _etape.eleveur.topiaId IN ("
                                + PARAM_PROFIL + ") "
                                + "AND tour.camion.code != 'GUI' "
                                + "AND EXISTS (SELECT etape_ FROM "
                                + Etape.class.getName()
                                + " etape_ WHERE etape_.tour = tour AND etape_.produits is not empty)"));

        // profil EleveursDoublons

        filter.put(
                EleveursDoublons.class,
                new Filter(
                        "tour.camion.code != 'GUI'"));

        // --------------------------------
        // search for class etape
        // --------------------------------
        filter = new HashMap<Class<? extends TopiaEntity>, Filter>();
        // Etape filters mirror the Tour ones one level down, reaching the truck and default driver
        // through etape.tour, but their EXISTS tests the étape itself (etape_ = etape) rather than
        // any étape of the tour. The Usine and Eleveur profiles use the two-argument Filter form,
        // whose first fragment adds joins or an extra Etape alias. With it, an étape passes when
        // any étape of the same tour carries a product from a listed usine or belongs to a listed
        // eleveur. The joins through etapes and produits yield one row per matching product unless
        // the query selects distinct rows.
        filters.put(Etape.class, filter);

        // profil Societe etape
        filter.put(
                Societe.class,
                new Filter(
                        "etape.tour.camion.societe.topiaId IN (" + PARAM_PROFIL
                                + ") "
                                + "AND etape.tour.camion.code != 'GUI' "
                                + "AND EXISTS (SELECT etape_ FROM "
                                + Etape.class.getName()
                                + " etape_ WHERE etape_ = etape AND etape_.produits is not empty)"));

        // profil Transporteur etape
        filter.put(
                Transporteur.class,
                new Filter(
                        "etape.tour.camion.transporteur.topiaId IN ("
                                + PARAM_PROFIL
                                + ") "
                                + "AND etape.tour.camion.code != 'GUI' "
                                + "AND EXISTS (SELECT etape_ FROM "
                                + Etape.class.getName()
                                + " etape_ WHERE etape_ = etape AND etape_.produits is not empty)"));

        // profil Camion etape
        filter.put(
                Camion.class,
                new Filter(
                        "etape.tour.camion.topiaId IN (" + PARAM_PROFIL + ") "
                                + "AND etape.tour.camion.code != 'GUI' "
                                + "AND EXISTS (SELECT etape_ FROM "
                                + Etape.class.getName()
                                + " etape_ WHERE etape_ = etape AND etape_.produits is not empty)"));

        // profil Chauffeur etape
        filter.put(
                Chauffeur.class,
                new Filter(
                        "etape.tour.defautChauffeur.topiaId IN ("
                                + PARAM_PROFIL
                                + ") "
                                + "AND etape.tour.camion.code != 'GUI' "
                                + "AND EXISTS (SELECT etape_ FROM "
                                + Etape.class.getName()
                                + " etape_ WHERE etape_ = etape AND etape_.produits is not empty)"));

        // profil Usine etape
        filter.put(
                Usine.class,
                new Filter(
                        "JOIN etape.tour.etapes as _etape JOIN _etape.produits as _produit",
                        "_produit.usine.topiaId IN ( " + PARAM_PROFIL + ") "
                        + "AND etape.tour.camion.code != 'GUI' "
                        + "AND EXISTS (SELECT etape_ FROM "
                        + Etape.class.getName()
                        + " etape_ WHERE etape_ = etape AND etape_.produits is not empty)"));

        // profil Eleveur etape
        filter.put(
                Eleveur.class,
                new Filter(
                        Etape.class.getName() + " _etape",
                        "_etape.tour = etape.tour and _etape.eleveur.topiaId IN ("
                                + PARAM_PROFIL + ") "
                                + "AND etape.tour.camion.code != 'GUI' "
                                + "AND EXISTS (SELECT etape_ FROM "
                                + Etape.class.getName()
                                + " etape_ WHERE etape_ = etape AND etape_.produits is not empty)"));

        // profil EleveursDoublons etape
        filter.put(
                EleveursDoublons.class,
                new Filter(
                        "etape.tour.camion.code != 'GUI' "
                                + "AND EXISTS (SELECT etape_ FROM "
                                + Etape.class.getName()
                                + " etape_ WHERE etape_ = etape AND etape_.produits is not empty)"));

        // ---------------
        // search for class societe
        // --------------------------
        filter = new HashMap<Class<? extends TopiaEntity>, Filter>();
        // For Societe searches, a Societe profile sees only the companies listed in :profil, a
        // Camion profile sees the company its listed truck belongs to, and an Eleveur profile sees
        // the company its eleveur is attached to. Chauffeur, Usine and EleveursDoublons profiles
        // map to the shared Filter.NoFilter constant instead of a condition. No Societe filter
        // mentions the 'GUI' truck code.
        filters.put(Societe.class, filter);

        // profil Societe
        filter.put(Societe.class,
                new Filter("societe.topiaId IN (" + PARAM_PROFIL + ")"));

        // profil Transporteur
        filter.put(
                Transporteur.class,
                new Filter(Transporteur.class.getName() + " _transporteur",
                        "_transporteur.topiaId IN (" + PARAM_PROFIL + ")"));

        // profil Camion
        filter.put(
                Camion.class,
                new Filter(Camion.class.getName() + " _camion",
                        "_camion.societe = societe and _camion.topiaId IN ("
                                + PARAM_PROFIL + ")"));

        // profil Chauffeur
        filter.put(Chauffeur.class, Filter.NoFilter);

        // profil Usine
        filter.put(Usine.class, Filter.NoFilter);

        // profil Eleveur
        filter.put(
                Eleveur.class,
                new Filter(Eleveur.class.getName() + " _eleveur",
                        "_eleveur.societe = societe and _eleveur.topiaId IN ("
                                + PARAM_PROFIL + ")"));

        // profil EleveursDoublons
        filter.put(EleveursDoublons.class, Filter.NoFilter);

        // --------------------------------
        // search for class transporteur
        // --------------------------------
        filter = new HashMap<Class<? extends TopiaEntity>, Filter>();
        // For Transporteur searches, the Camion profile keeps carriers owning one of the listed
        // trucks. The Chauffeur profile keeps carriers owning a truck whose defautChauffeurs
        // include a listed driver, using a Camion alias joined to its drivers. That join produces
        // one row per matching truck and driver pair, so a carrier with two such trucks can appear
        // twice unless the query deduplicates. Societe, Usine, Eleveur and EleveursDoublons
        // profiles map to Filter.NoFilter.
        filters.put(Transporteur.class, filter);

        // profil Societe
        filter.put(Societe.class, Filter.NoFilter);

        // profil Transporteur
        filter.put(Transporteur.class, new Filter(
                "transporteur.topiaId IN (" + PARAM_PROFIL + ")"));

        // profil Camion
        filter.put(
                Camion.class,
                new Filter(Camion.class.getName() + " _camion",
                        "_camion.transporteur = transporteur and _camion.topiaId IN ("
                                + PARAM_PROFIL + ")"));

        // profil Chauffeur
        filter.put(
                Chauffeur.class,
                new Filter(
                        Camion.class.getName()
                                + " _camion JOIN _camion.defautChauffeurs as _chauffeur",
                        "_camion.transporteur = transporteur AND _chauffeur.topiaId IN ("
                                + PARAM_PROFIL + ")"));

        // profil Usine
        filter.put(Usine.class, Filter.NoFilter);

        // profil Eleveur
        filter.put(Eleveur.class, Filter.NoFilter);

        // profil EleveursDoublons
        filter.put(EleveursDoublons.class, Filter.NoFilter);

        // --------------------------------
        // search for class camion
        // --------------------------------
        filter = new HashMap<Class<? extends TopiaEntity>, Filter>();
        // Every Camion filter, including those of the Usine, Eleveur and EleveursDoublons
        // profiles, carries camion.code != 'GUI', so trucks with that code are left out for all
        // seven profiles. The Chauffeur profile joins camion.defautChauffeurs and keeps a truck
        // when any of its default drivers is in :profil; a truck with two listed drivers yields
        // two rows.
        filters.put(Camion.class, filter);

        // profil Societe
        filter.put(Societe.class, new Filter("camion.societe.topiaId IN ("
                + PARAM_PROFIL + ") " + "AND camion.code != 'GUI'"));

        // profil Transporteur
        filter.put(Transporteur.class, new Filter(
                "transporteur.topiaId IN (" + PARAM_PROFIL + ") "
                + "AND camion.code != 'GUI'"));

        // profil Camion
        filter.put(Camion.class, new Filter("camion.topiaId IN (" + PARAM_PROFIL
                + ") " + "AND camion.code != 'GUI'"));

        // profil Chauffeur
        filter.put(
                Chauffeur.class,
                new Filter(
                        "JOIN camion.defautChauffeurs AS _chauffeur",
                        "_chauffeur.topiaId IN ("
                        + PARAM_PROFIL
                        + ") "
                        + "AND camion.code != 'GUI'"));

        // profil Usine
        filter.put(Usine.class, new Filter("camion.code != 'GUI'"));

        // profil Eleveur
        filter.put(Eleveur.class, new Filter("camion.code != 'GUI'"));

        // profil EleveursDoublons
        filter.put(EleveursDoublons.class, new Filter("camion.code != 'GUI'"));

        // --------------------------------
        // search for class Chauffeur
        // --------------------------------
        filter = new HashMap<Class<? extends TopiaEntity>, Filter>();
        // For Chauffeur searches, the Transporteur and Camion profiles join chauffeur.camions and
        // keep a driver when any truck attached to them belongs to a listed carrier or is itself
        // listed. The Chauffeur profile matches the listed drivers directly, and the remaining
        // four profiles map to Filter.NoFilter. Unlike the Camion table, no condition here
        // mentions the 'GUI' code.
        filters.put(Chauffeur.class, filter);

        // profil Societe
        filter.put(Societe.class, Filter.NoFilter);

        // profil Transporteur
        filter.put(Transporteur.class, new Filter(
                "JOIN chauffeur.camions AS _camion", "_camion.transporteur.topiaId IN ("
                + PARAM_PROFIL + ")"));

        // profil Camion
        filter.put(Camion.class, new Filter(
                "JOIN chauffeur.camions AS _camion", "_camion.topiaId IN ("
                + PARAM_PROFIL + ")"));

        // profil Chauffeur
        filter.put(Chauffeur.class, new Filter(
                "chauffeur.topiaId IN (" + PARAM_PROFIL + ")"));

        // profil Usine
        filter.put(Usine.class, Filter.NoFilter);

        // profil Eleveur
        filter.put(Eleveur.class, Filter.NoFilter);

        // profil EleveursDoublons
        filter.put(EleveursDoublons.class, Filter.NoFilter);

        // --------------------------------
        // search for class Usine
        // --------------------------------
        filter = new HashMap<Class<? extends TopiaEntity>, Filter>();
        // Only the Usine profile restricts Usine searches, to the factories whose topiaId is in
        // :profil; the other six profiles share Filter.NoFilter.
        filters.put(Usine.class, filter);

        // profil Societe
        filter.put(Societe.class, Filter.NoFilter);

        // profil Transporteur
        filter.put(Transporteur.class, Filter.NoFilter);

        // profil Camion
        filter.put(Camion.class, Filter.NoFilter);

        // profil Chauffeur
        filter.put(Chauffeur.class, Filter.NoFilter);

        // profil Usine
        filter.put(Usine.class, new Filter("usine.topiaId IN (" + PARAM_PROFIL
                + ")"));

        // profil Eleveur
        filter.put(Eleveur.class, Filter.NoFilter);

        // profil EleveursDoublons
        filter.put(EleveursDoublons.class, Filter.NoFilter);

        // --------------------------------
        // search for class Eleveur
        // --------------------------------
        filter = new HashMap<Class<? extends TopiaEntity>, Filter>();
        // For Eleveur searches, the Transporteur, Camion and Chauffeur profiles keep an eleveur
        // only if it is the eleveur of an étape on a tour delivered on or after :datePrevious8 and
        // run by a listed carrier, truck or driver. The query must therefore bind datePrevious8 as
        // well as profil. The Chauffeur condition ORs two subqueries, one on tour.defautChauffeur
        // and one on tour.suiviTour.reel. For example, a tour after that date with default driver
        // A and reel B lets both A and B see its eleveurs. Societe and Eleveur profiles test the
        // eleveur directly.
        filters.put(Eleveur.class, filter);

        // profil Societe
        filter.put(Societe.class, new Filter(
                "eleveur.societe.topiaId IN (" + PARAM_PROFIL + ")"));

        // profil Transporteur
        filter.put(
                Transporteur.class,
                new Filter(
                        "eleveur IN (SELECT _etape.eleveur FROM "
                                + Tour.class.getName()
                                + " _tour "
                                + "JOIN _tour.etapes AS _etape "
                                + "WHERE _tour.dateLivraison >= "
                                + PARAM_DATE_PREVIOUS_8
                                + " AND "
                                + "_tour.camion.transporteur.topiaId IN ("
                                + PARAM_PROFIL + "))"));

        // profil Camion
        filter.put(
                Camion.class,
                new Filter(
                        "eleveur IN (SELECT _etape.eleveur FROM "
                                + Tour.class.getName()
                                + " _tour "
                                + "JOIN _tour.etapes AS _etape "
                                + "WHERE _tour.dateLivraison >= "
                                + PARAM_DATE_PREVIOUS_8
                                + " AND "
                                + "_tour.camion.topiaId IN ("
                                + PARAM_PROFIL
                                + "))"));

        // profil Chauffeur
        filter.put(
                Chauffeur.class,
                new Filter(
                        "eleveur IN (SELECT _etape.eleveur FROM "
                                + Tour.class.getName()
                                + " _tour "
                                + "JOIN _tour.etapes AS _etape "
                                + "WHERE _tour.dateLivraison >= "
                                + PARAM_DATE_PREVIOUS_8
                                + " AND "
                                + "_tour.defautChauffeur.topiaId IN ("
                                + PARAM_PROFIL
                                + ")) OR "
                                + "eleveur IN (SELECT etape_.eleveur FROM "
                                + Tour.class.getName()
                                + " tour_ "
                                + "JOIN tour_.etapes AS etape_ "
                                + "WHERE tour_.dateLivraison >= "
                                + PARAM_DATE_PREVIOUS_8
                                + " AND "
                                + "tour_.suiviTour.reel.topiaId IN ("
                                + PARAM_PROFIL
                                + "))"));

        // profil Usine
        filter.put(Usine.class, Filter.NoFilter);

        // profil Eleveur
        filter.put(
                Eleveur.class,
                new Filter("eleveur.topiaId IN (" + PARAM_PROFIL + ")"));

        // profil EleveursDoublons
        filter.put(EleveursDoublons.class, Filter.NoFilter);

        // --------------------------------
        // search for class EleveursDoublons
        // --------------------------------
        filter = new HashMap<Class<? extends TopiaEntity>, Filter>();
        // All seven profiles map to the same Filter.NoFilter constant for EleveursDoublons
        // searches, so getFilter returns that one object whichever known profile is asked for.
        filters.put(EleveursDoublons.class, filter);

        // profil Societe
        filter.put(Societe.class, Filter.NoFilter);

        // profil Transporteur
        filter.put(Transporteur.class, Filter.NoFilter);

        // profil Camion
        filter.put(Camion.class, Filter.NoFilter);

        // profil Chauffeur
        filter.put(Chauffeur.class, Filter.NoFilter);

        // profil Usine
        filter.put(Usine.class, Filter.NoFilter);

        // profil Eleveur
        filter.put(Eleveur.class, Filter.NoFilter);

        // profil EleveursDoublons
        filter.put(EleveursDoublons.class, Filter.NoFilter);

        // --------------------------------
        // search for class InfoAccess
        // ---------------------------------
        filter = new HashMap<Class<? extends TopiaEntity>, Filter>();
        // Each InfoAccess condition ORs two routes: the record's own eleveur is one the profile
        // may see, or the record is the accesEleveur of such an eleveur. The visible eleveurs
        // follow the Eleveur table above: by company for Societe, by listed id for Eleveur, and
        // through tours delivered on or after :datePrevious8 for Transporteur, Camion and
        // Chauffeur. The Chauffeur condition has four branches, crossing both routes with
        // tour.defautChauffeur and tour.suiviTour.reel, so changing a route means editing four
        // subqueries. Usine and EleveursDoublons map to Filter.NoFilter.
        filters.put(InfoAccess.class, filter);

        // profil Societe.class
        filter.put(
                Societe.class,
                new Filter(
                        "infoAccess.eleveur IN (SELECT _eleveur FROM "
                                + Eleveur.class.getName()
                                + " _eleveur "
                                + "WHERE _eleveur.societe.topiaId IN ("
                                + PARAM_PROFIL
                                + ")) OR "
                                + "infoAccess IN (SELECT eleveur_.accesEleveur FROM "
                                + Eleveur.class.getName()
                                + " eleveur_ "
                                + "WHERE eleveur_.societe.topiaId IN ("
                                + PARAM_PROFIL + "))"));

        // profil Transporteur.class
        filter.put(
                Transporteur.class,
                new Filter(
                        "infoAccess.eleveur IN (SELECT _eleveur FROM "
                                + Eleveur.class.getName()
                                + " _eleveur "
                                + "WHERE _eleveur.topiaId IN ("
                                + "SELECT _etape.eleveur FROM "
                                + Tour.class.getName()
                                + " _tour "
                                + "JOIN _tour.etapes AS _etape "
                                + "WHERE _tour.dateLivraison >= "
                                + PARAM_DATE_PREVIOUS_8
                                + " AND "
                                + "_tour.camion.transporteur.topiaId IN ("
                                + PARAM_PROFIL
                                + "))) OR "
                                + "infoAccess IN (SELECT eleveur_.accesEleveur FROM "
                                + Eleveur.class.getName()
                                + " eleveur_ "
                                + "WHERE eleveur_.topiaId IN ("
                                + "SELECT etape_.eleveur FROM "
                                + Tour.class.getName()
                                + " tour_ "
                                + "JOIN tour_.etapes AS etape_ "
                                + "WHERE tour_.dateLivraison >= "
                                + PARAM_DATE_PREVIOUS_8
                                + " AND "
                                + "tour_.camion.transporteur.topiaId IN ("
                                + PARAM_PROFIL + ")))"));

        // profil Camion.class
        filter.put(
                Camion.class,
                new Filter(
                        "infoAccess.eleveur IN (SELECT _eleveur FROM "
                                + Eleveur.class.getName()
                                + " _eleveur "
                                + "WHERE _eleveur.topiaId IN ("
                                + "SELECT _etape.eleveur FROM "
                                + Tour.class.getName()
                                + " _tour "
                                + "JOIN _tour.etapes AS _etape "
                                + "WHERE _tour.dateLivraison >= "
                                + PARAM_DATE_PREVIOUS_8
                                + " AND "
                                + "_tour.camion.topiaId IN ("
                                + PARAM_PROFIL
                                + "))) OR "
                                + "infoAccess IN (SELECT eleveur_.accesEleveur FROM "
                                + Eleveur.class.getName()
                                + " eleveur_ "
                                + "WHERE eleveur_.topiaId IN ("
                                + "SELECT etape_.eleveur FROM "
                                + Tour.class.getName()
                                + " tour_ "
                                + "JOIN tour_.etapes AS etape_ "
                                + "WHERE tour_.dateLivraison >= "
                                + PARAM_DATE_PREVIOUS_8
                                + " AND "
                                + "tour_.camion.topiaId IN ("
                                + PARAM_PROFIL
                                + ")))"));

        // profil Chauffeur.class
        filter.put(
                Chauffeur.class,
                new Filter(
                        "infoAccess.eleveur IN (SELECT _eleveur FROM "
                                + Eleveur.class.getName()
                                + " _eleveur "
                                + "WHERE _eleveur.topiaId IN ("
                                + "SELECT _etape.eleveur FROM "
                                + Tour.class.getName()
                                + " _tour "
                                + "JOIN _tour.etapes AS _etape "
                                + "WHERE _tour.dateLivraison >= "
                                + PARAM_DATE_PREVIOUS_8
                                + " AND "
                                + "_tour.defautChauffeur.topiaId IN ("
                                + PARAM_PROFIL
                                + "))) OR "
                                + "infoAccess IN (SELECT eleveur_.accesEleveur FROM "
                                + Eleveur.class.getName()
                                + " eleveur_ "
                                + "WHERE eleveur_.topiaId IN ("
                                + "SELECT etape_.eleveur FROM "
                                + Tour.class.getName()
                                + " tour_ "
                                + "JOIN tour_.etapes AS etape_ "
                                + "WHERE tour_.dateLivraison >= "
                                + PARAM_DATE_PREVIOUS_8
                                + " AND "
                                + "tour_.defautChauffeur.topiaId IN ("
                                + PARAM_PROFIL
                                + ")))"
                                + " OR "
                                + "infoAccess.eleveur IN (SELECT _eleveur_ FROM "
                                + Eleveur.class.getName()
                                + " _eleveur_ "
                                + "WHERE _eleveur_.topiaId IN ("
                                + "SELECT _etape_.eleveur FROM "
                                + Tour.class.getName()
                                + " _tour_ "
                                + "JOIN _tour_.etapes AS _etape_ "
                                + "WHERE _tour_.dateLivraison >= "
                                + PARAM_DATE_PREVIOUS_8
                                + " AND "
                                + "_tour_.suiviTour.reel.topiaId IN ("
                                + PARAM_PROFIL
                                + ")))"
                                + " OR "
                                + "infoAccess IN (SELECT eleveur.accesEleveur FROM "
                                + Eleveur.class.getName()
                                + " eleveur "
                                + "WHERE eleveur.topiaId IN ("
                                + "SELECT etape.eleveur FROM "
                                + Tour.class.getName()
                                + " tour "
                                + "JOIN tour.etapes AS etape "
                                + "WHERE tour.dateLivraison >= "
                                + PARAM_DATE_PREVIOUS_8
                                + " AND "
                                + "tour.suiviTour.reel.topiaId IN ("
                                + PARAM_PROFIL + ")))"));

        // profil Usine.class
        filter.put(Usine.class, Filter.NoFilter);

        // profil Eleveur.class
        filter.put(
                Eleveur.class,
                new Filter(
                        "infoAccess.eleveur IN (SELECT _eleveur FROM "
                                + Eleveur.class.getName()
                                + " _eleveur "
                                + "WHERE _eleveur.topiaId IN ("
                                + PARAM_PROFIL
                                + ")) OR "
                                + "infoAccess IN (SELECT eleveur_.accesEleveur FROM "
                                + Eleveur.class.getName()
                                + " eleveur_ "
                                + "WHERE eleveur_.topiaId IN ("
                                + PARAM_PROFIL + "))"));

        // profil EleveursDoublons.class
        filter.put(EleveursDoublons.class, Filter.NoFilter);

        // --------------------------------
        // search for class taas.user
        // ---------------------------------
        filter = new HashMap<Class<? extends TopiaEntity>, Filter>();
        // For TaasUser searches, only the Societe profile gets a condition, which keeps users
        // whose link is in :profil; the searched user must therefore be aliased user. The other
        // six profiles map to Filter.AllFilter rather than Filter.NoFilter.
        filters.put(TaasUser.class, filter);

        // profil Societe.class
        filter.put(
                Societe.class,
                new Filter(
                        "user.link IN (" + PARAM_PROFIL + ")"));

        // profil Transporteur.class
        filter.put(Transporteur.class, Filter.AllFilter);

        // profil Camion.class
        filter.put(Camion.class, Filter.AllFilter);

        // profil Chauffeur.class
        filter.put(Chauffeur.class, Filter.AllFilter);

        // profil Usine.class
        filter.put(Usine.class, Filter.AllFilter);

        // profil Eleveur.class
        filter.put(Eleveur.class, Filter.AllFilter);

        // profil EleveursDoublons.class
        filter.put(EleveursDoublons.class, Filter.AllFilter);

        // --------------------------------
        // search for class UserIndicateurs
        // ---------------------------------
        filter = new HashMap<Class<? extends TopiaEntity>, Filter>();
        // For a Societe profile, UserIndicateurs rows are kept when the link of their taasUser is
        // in :profil, tested through an IN subquery over UserIndicateurs joined to taasUser. As
        // for TaasUser, the other six profiles map to Filter.AllFilter.
        filters.put(UserIndicateurs.class, filter);

        // profil Societe.class
        filter.put(
                Societe.class,
                new Filter(
                        "userIndicateurs IN (SELECT userIndicateurs FROM "
                                + UserIndicateurs.class.getName()
                                + " userIndicateurs "
                                + "JOIN userIndicateurs.taasUser AS user"
                                + " WHERE user.link IN (" + PARAM_PROFIL + "))"));

        // profil Transporteur.class
        filter.put(Transporteur.class, Filter.AllFilter);

        // profil Camion.class
        filter.put(Camion.class, Filter.AllFilter);

        // profil Chauffeur.class
        filter.put(Chauffeur.class, Filter.AllFilter);

        // profil Usine.class
        filter.put(Usine.class, Filter.AllFilter);

        // profil Eleveur.class
        filter.put(Eleveur.class, Filter.AllFilter);

        // profil EleveursDoublons.class
        filter.put(EleveursDoublons.class, Filter.AllFilter);

        // --------------------------------
        // search for class Note
        // --------------------------------
        filter = new HashMap<Class<? extends TopiaEntity>, Filter>();
        // Only the Eleveur profile narrows Note searches, with a condition on eleveur.topiaId, so
        // the query built for notes must make a path named eleveur resolvable. The other profiles
        // share Filter.NoFilter.
        filters.put(Note.class, filter);

        // profil Societe.class
        filter.put(Societe.class, Filter.NoFilter);

        // profil Transporteur.class
        filter.put(Transporteur.class, Filter.NoFilter);

        // profil Camion.class
        filter.put(Camion.class, Filter.NoFilter);

        // profil Chauffeur.class
        filter.put(Chauffeur.class, Filter.NoFilter);

        // profil Usine.class
        filter.put(Usine.class, Filter.NoFilter);

        // profil Eleveur.class
        filter.put(Eleveur.class,
                new Filter("eleveur.topiaId IN (" + PARAM_PROFIL + ")"));

        // profil EleveursDoublons.class
        filter.put(EleveursDoublons.class, Filter.NoFilter);

        // --------------------------------
        // search for class Label
        // --------------------------------
        filter = new HashMap<Class<? extends TopiaEntity>, Filter>();
        // All seven profiles share Filter.NoFilter for Label searches. The table still lists each
        // of them so that the second lookup in getFilter finds an entry instead of logging an
        // error and returning null.
        filters.put(Label.class, filter);

        // profil Societe.class
        filter.put(Societe.class, Filter.NoFilter);

        // profil Transporteur.class
        filter.put(Transporteur.class, Filter.NoFilter);

        // profil Camion.class
        filter.put(Camion.class, Filter.NoFilter);

        // profil Chauffeur.class
        filter.put(Chauffeur.class, Filter.NoFilter);

        // profil Usine.class
        filter.put(Usine.class, Filter.NoFilter);

        // profil Eleveur.class
        filter.put(Eleveur.class, Filter.NoFilter);

        // profil EleveursDoublons.class
        filter.put(EleveursDoublons.class, Filter.NoFilter);

        // --------------------------------
        // search for class ChargementUsineConfig
        // --------------------------------
        filter = new HashMap<Class<? extends TopiaEntity>, Filter>();
        // ChargementUsineConfig is set up like Label: seven entries, all Filter.NoFilter, kept so
        // that a lookup for any known profile returns a non-null Filter.
        filters.put(ChargementUsineConfig.class, filter);

        // profil Societe.class
        filter.put(Societe.class, Filter.NoFilter);

        // profil Transporteur.class
        filter.put(Transporteur.class, Filter.NoFilter);

        // profil Camion.class
        filter.put(Camion.class, Filter.NoFilter);

        // profil Chauffeur.class
        filter.put(Chauffeur.class, Filter.NoFilter);

        // profil Usine.class
        filter.put(Usine.class, Filter.NoFilter);

        // profil Eleveur.class
        filter.put(Eleveur.class, Filter.NoFilter);

        // profil EleveursDoublons.class
        filter.put(EleveursDoublons.class, Filter.NoFilter);


        // A fresh map is needed for each search class; reusing the previous one would make
        // ChargementUsineConfig and Event share one table, and the puts below would overwrite its
        // entries.
        filter = new HashMap<Class<? extends TopiaEntity>, Filter>();
        // For Event searches, Societe and EleveursDoublons map to Filter.NoFilter, whereas
        // Transporteur, Camion, Chauffeur, Usine and Eleveur map to Filter.AllFilter.
        filters.put(Event.class, filter);

        // profil Societe.class
        filter.put(Societe.class, Filter.NoFilter);

        // profil Transporteur.class
        filter.put(Transporteur.class, Filter.AllFilter);

        // profil Camion.class
        filter.put(Camion.class, Filter.AllFilter);

        // profil Chauffeur.class
        filter.put(Chauffeur.class, Filter.AllFilter);

        // profil Usine.class
        filter.put(Usine.class, Filter.AllFilter);

        // profil Eleveur.class
        filter.put(Eleveur.class, Filter.AllFilter);

        // profil EleveursDoublons.class
        filter.put(EleveursDoublons.class, Filter.NoFilter);


        filter = new HashMap<Class<? extends TopiaEntity>, Filter>();
        // The Societe filter for Cron compares cron.author with :user instead of testing
        // membership in :profil. That case therefore needs the user parameter bound rather than
        // profil, and the searched entity aliased cron. The other profiles follow the Event
        // pattern: AllFilter, except NoFilter for EleveursDoublons.
        filters.put(Cron.class, filter);

        // profil Societe.class
        filter.put(Societe.class, new Filter("cron.author = " + PARAM_USER));

        // profil Transporteur.class
        filter.put(Transporteur.class, Filter.AllFilter);

        // profil Camion.class
        filter.put(Camion.class, Filter.AllFilter);

        // profil Chauffeur.class
        filter.put(Chauffeur.class, Filter.AllFilter);

        // profil Usine.class
        filter.put(Usine.class, Filter.AllFilter);

        // profil Eleveur.class
        filter.put(Eleveur.class, Filter.AllFilter);

        // profil EleveursDoublons.class
        filter.put(EleveursDoublons.class, Filter.NoFilter);

        filter = new HashMap<Class<? extends TopiaEntity>, Filter>();
        // Queue differs from Event and Cron only for the Societe profile, which gets
        // Filter.AllFilter here instead of NoFilter or an author condition; EleveursDoublons is
        // again the only profile with Filter.NoFilter.
        filters.put(Queue.class, filter);

        // profil Societe.class
        filter.put(Societe.class, Filter.AllFilter);

        // profil Transporteur.class
        filter.put(Transporteur.class, Filter.AllFilter);

        // profil Camion.class
        filter.put(Camion.class, Filter.AllFilter);

        // profil Chauffeur.class
        filter.put(Chauffeur.class, Filter.AllFilter);

        // profil Usine.class
        filter.put(Usine.class, Filter.AllFilter);

        // profil Eleveur.class
        filter.put(Eleveur.class, Filter.AllFilter);

        // profil EleveursDoublons.class
        filter.put(EleveursDoublons.class, Filter.NoFilter);

        // --------------------------------
        // search for ligneProduit
        // --------------------------------
        filter = new HashMap<Class<? extends TopiaEntity>, Filter>();
        // LigneProduit filters walk produit.etape.tour, so the query must expose the line's
        // product under the alias produit. Each of the seven filters excludes trucks coded 'GUI',
        // but unlike the Tour and Etape tables none has an EXISTS on non-empty produits. The Usine
        // profile tests produit.usine and the Eleveur profile tests produit.etape.eleveur. For
        // example, a line whose product sits on a tour with truck T of carrier C passes for a
        // Transporteur profile with :profil = C, unless T is coded 'GUI'.
        filters.put(LigneProduit.class, filter);

        // profil Societe
        filter.put(
                Societe.class,
                new Filter(
                        "produit.etape.tour.camion.societe.topiaId IN (" + PARAM_PROFIL
                                + ") "
                                + "AND produit.etape.tour.camion.code != 'GUI'"));

        // profil Transporteur
        filter.put(
                Transporteur.class,
                new Filter(
                        "produit.etape.tour.camion.transporteur.topiaId IN (" + PARAM_PROFIL
                                + ") "
                                + "AND produit.etape.tour.camion.code != 'GUI'"));

        // profil Camion
        filter.put(
                Camion.class,
                new Filter(
                        "produit.etape.tour.camion.topiaId IN (" + PARAM_PROFIL + ") "
                                + "AND produit.etape.tour.camion.code != 'GUI'"));

        // profil Chauffeur
        filter.put(
                Chauffeur.class,
                new Filter(
                        "produit.etape.tour.defautChauffeur.topiaId IN (" + PARAM_PROFIL
                                + ") "
                                + "AND produit.etape.tour.camion.code != 'GUI'"));

        // profil Usine
        filter.put(
                Usine.class,
                new Filter(
                        "produit.usine.topiaId IN ( " + PARAM_PROFIL + ") "
                        + "AND produit.etape.tour.camion.code != 'GUI'"));

        // profil Eleveur
        filter.put(
                Eleveur.class,
                new Filter(
                        "produit.etape.eleveur.topiaId IN (" + PARAM_PROFIL
                        + ") " + "AND produit.etape.tour.camion.code != 'GUI'")
                );

        // profil EleveursDoublons
        filter.put(
                EleveursDoublons.class,
                new Filter(
                        "produit.etape.tour.camion.code != 'GUI'"));

    }

    /**
     * This method will return the filter in function for the class we want to
     * search for and the profile we want to modify the search
     * 
     * @param classSearch
     *            the entity class we want to search for
     * @param classProfil
     *            the profile class we want to use
     * @return Filter to modify the query requested
     */
    public static Filter getFilter(
            Class<? extends TopiaEntity> classSearch,
            Class<? extends TopiaEntity> classProfil) {

        // First level of the lookup: the table for the searched entity. For example,
        // getFilter(Tour.class, Camion.class) reaches the Tour table, then returns the Filter
        // whose condition begins "tour.camion.topiaId IN (:profil) AND tour.camion.code != 'GUI'
        // AND EXISTS".
        Map<Class<? extends TopiaEntity>, Filter> filter = filters.get(classSearch);
        // A class that is not one of the 19 search classes registered in the static block finds no
        // table and ends here.
        if (filter == null) {
            log
            .error(
                    "Error filterManger on search : "
                    + classSearch.getName());
            // Logs and returns null rather than throwing, so callers must check for null before
            // using the result; the profile lookup is skipped.
            return null;
        }
        // Every registered table holds the same seven profile keys: Societe, Transporteur, Camion,
        // Chauffeur, Usine, Eleveur and EleveursDoublons. A miss here therefore means the profile
        // class is outside that set, as with getFilter(Tour.class, TaasUser.class).
        Filter result = filter.get(classProfil);
        // Unlike the first miss, this branch only logs and falls through, so the null is returned
        // by the final statement.
        if (result == null) {
            log
            .error(
                    "Error filterManger on profil : "
                    + classProfil.getName());
        }
        // The value is the Filter object stored in the table, not a copy. Filter.NoFilter and
        // Filter.AllFilter are shared by many entries, so any change made through a returned
        // Filter is seen by every later lookup reaching the same object.
        return result;
    }
}
