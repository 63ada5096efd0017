package com.zalnevo.sandra.services.ejb3;

import com.zalnevo.sandra.EmailHelper;
import com.zalnevo.sandra.SandraConfig;
import com.zalnevo.sandra.SandraConfigHelper;
import com.zalnevo.sandra.SandraDAOHelper;
import com.zalnevo.sandra.SandraHelper;
import com.zalnevo.sandra.entities.ActionSecurite;
import com.zalnevo.sandra.entities.ActionSecuriteDAO;
import com.zalnevo.sandra.entities.Camion;
import com.zalnevo.sandra.entities.CamionDAO;
import com.zalnevo.sandra.entities.ChargementUsineConfig;
import com.zalnevo.sandra.entities.ChargementUsineConfigDAO;
import com.zalnevo.sandra.entities.Chauffeur;
import com.zalnevo.sandra.entities.ChauffeurDAO;
import com.zalnevo.sandra.entities.Eleveur;
import com.zalnevo.sandra.entities.EleveurDAO;
import com.zalnevo.sandra.entities.Etape;
import com.zalnevo.sandra.entities.EtapeDAO;
import com.zalnevo.sandra.entities.GPSStateEnum;
import com.zalnevo.sandra.entities.InfoAccess;
import com.zalnevo.sandra.entities.InfoAccessDAO;
import com.zalnevo.sandra.entities.InfoAccessEtat;
import com.zalnevo.sandra.entities.Label;
import com.zalnevo.sandra.entities.LabelDAO;
import com.zalnevo.sandra.entities.LigneProduit;
import com.zalnevo.sandra.entities.Note;
import com.zalnevo.sandra.entities.NoteDAO;
import com.zalnevo.sandra.entities.Societe;
import com.zalnevo.sandra.entities.SocieteDAO;
import com.zalnevo.sandra.entities.StatutEnum;
import com.zalnevo.sandra.entities.Tour;
import com.zalnevo.sandra.entities.TourDAO;
import com.zalnevo.sandra.entities.Transporteur;
import com.zalnevo.sandra.entities.TransporteurDAO;
import com.zalnevo.sandra.entities.UserIndicateurs;
import com.zalnevo.sandra.entities.UserIndicateursDAO;
import com.zalnevo.sandra.entities.Usine;
import com.zalnevo.sandra.entities.UsineDAO;
import com.zalnevo.sandra.entities.sig.PointGPS;
import com.zalnevo.sandra.entities.sig.PointGPSDAO;
import com.zalnevo.sandra.entities.trace.SuiviEtape;
import com.zalnevo.sandra.entities.trace.SuiviLigneProduit;
import com.zalnevo.sandra.entities.trace.SuiviLigneProduitDAO;
import com.zalnevo.sandra.entities.trace.SuiviTour;
import com.zalnevo.sandra.entities.trace.SuiviTourDAO;
import com.zalnevo.sandra.ibu.injector.InjectorEleveurDuplicated;
import com.zalnevo.sandra.ibu.manager.ManagerInjector;
import com.zalnevo.sandra.security.NotifierSecurityHelper;
import com.zalnevo.sandra.security.ProfilManager;
import com.zalnevo.sandra.security.SecurityHelper;
import com.zalnevo.sandra.services.LogicException;
import com.zalnevo.sandra.services.ServiceHelper;
import com.zalnevo.sandra.services.ServiceWeb;
import com.zalnevo.sandra.services.local.ServiceCommonLocal;
import com.zalnevo.sandra.services.local.ServiceNotifierLocal;
import com.zalnevo.sandra.services.local.ServiceScheduleLocal;
import com.zalnevo.sandra.services.local.ServiceWebLocal;
import com.google.common.collect.Lists;
import com.vividsolutions.jts.geom.Point;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.security.PermitAll;
import javax.ejb.EJB;
import javax.ejb.Stateless;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.RandomStringUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.jboss.ejb3.annotation.SecurityDomain;
import org.melravel.topia.TopiaContext;
import org.melravel.topia.TopiaException;
import org.melravel.topia.TopiaSecurityDAOHelper;
import org.melravel.topia.framework.TopiaContextImpl;
import org.melravel.topia.persistence.TopiaId;
import org.melravel.topia.taas.TaasUtil;
import org.melravel.topia.taas.entities.TaasAuthorization;
import org.melravel.topia.taas.entities.TaasAuthorizationDAO;
import org.melravel.topia.taas.entities.TaasPrincipal;
import org.melravel.topia.taas.entities.TaasPrincipalDAO;
import org.melravel.topia.taas.entities.TaasUser;
import org.melravel.topia.taas.entities.TaasUserDAO;
import org.melravel.util.DateUtil;

/**
 * Implantation du service generaliste de l'appli.
 * 
 */
@Stateless
@SecurityDomain("sandra")
@PermitAll
public class ServiceWebImpl extends BaseServiceImpl implements ServiceWeb,
        ServiceWebLocal {

    /**
     * Class-wide logger. Most methods wrap their debug messages in isDebugEnabled checks, so the
     * message strings are only built when debug output is on.
     */
    protected static final Log log = LogFactory.getLog(ServiceWebImpl.class);
    
    /**
     * Publishes named events with string arguments; used when a breeder GPS point changes and when
     * a user asks for a GPS or silo unlock.
     */
    @EJB
    ServiceNotifierLocal serviceNotifier;
    /**
     * Scheduled-job service. resetAllUserIndicateurs and sendStatNotification call it from a new
     * thread with a null transaction, while sendFindDangerousBreeder passes the caller's
     * transaction.
     */
    @EJB
    ServiceScheduleLocal serviceSchedule;
    /**
     * Builds change notifications. saveEleveur and saveInfoAccess call it before they copy the
     * submitted fields, so it still sees the stored values next to the new ones.
     */
    @EJB
    ServiceCommonLocal serviceCommon;

    /**
     * The three setters let a caller replace the container-injected services by hand; nothing in
     * this class calls them.
     */
    public void setServiceNotifier(ServiceNotifierLocal serviceNotifier) {
        this.serviceNotifier = serviceNotifier;
    }

    public void setServiceSchedule(ServiceScheduleLocal serviceSchedule) {
        this.serviceSchedule = serviceSchedule;
    }

    public void setServiceCommon(ServiceCommonLocal serviceCommon) {
        this.serviceCommon = serviceCommon;
    }

    /**
     * Reads the caller through SecurityHelper, then loads the same user again by its topiaId
     * through the given transaction, so the result comes from that transaction rather than from
     * the security context. saveActionSecurite takes the creator login from it.
     */
    protected TaasUser getRestoredUser(TopiaContext transaction) throws TopiaException {
        TaasUserDAO userDAO = TopiaSecurityDAOHelper.getTaasUserDAO(transaction);
        TaasUser privateCredential = SecurityHelper.getUser();
        TaasUser user = userDAO.findByTopiaId(privateCredential.getTopiaId());
        return user;
    }
    
    /**
     * Goes over every InfoAccess whose niveauSecurite is above 1 and that belongs to a breeder,
     * and asks SandraHelper to create the security action if needed, with null as its second
     * argument. Both entities are updated after each call. A breeder owning three such silos is
     * handled three times, once per silo.
     */
    @Override
    @Transaction
    public void createAllActionSecurityForEleveurs(TopiaContext transaction) throws TopiaException {
        log.info("createAllActionSecurityForEleveurs");
        EleveurDAO eleveurDAO = SandraDAOHelper.getEleveurDAO(transaction);
        InfoAccessDAO infoAccessDAO = SandraDAOHelper.getInfoAccessDAO(transaction);
        // The strict comparison leaves out level 1, level 0 and the -1 value that marks no silo
        // access, so only levels 2 and above get an action.
        String hql = "SELECT silo" + " FROM " + InfoAccess.class.getName() + " silo"
                + " WHERE silo.niveauSecurite > 1"
                + " AND silo.eleveur IS NOT NULL";
        // transaction.findAll runs the HQL and returns all matching access records at once.
        List<InfoAccess> silos = transaction.findAll(hql);
        for (InfoAccess silo : silos) {
            Eleveur eleveur = silo.getEleveur();
            SandraHelper.createActionSecuriteIfNeeded(transaction, null, eleveur, silo);
            eleveurDAO.update(eleveur);
            infoAccessDAO.update(silo);
        }
    }

    /**
     * Repairs the security setup of every truck. Each must end with UserIndicateurs tied to a
     * TaasUser whose login is the company code, a hyphen and the truck code, and that user must
     * hold a "synchro" principal plus a principal named like the login. For company code S1 and
     * truck code C7, both the login and the personal principal are S1-C7. saveCamion builds the
     * same setup for new trucks.
     */
    @Override
    @Transaction
    public void createMissingPrincipalsForCamions(TopiaContext transaction) throws TopiaException {
        log.info("createMissingPrincipalsForCamions");
        CamionDAO camionDAO = SandraDAOHelper.getCamionDAO(transaction);
        TaasPrincipalDAO taasPrincipalDAO = TopiaSecurityDAOHelper.getTaasPrincipalDAO(transaction);
        TaasUserDAO taasUserDAO = TopiaSecurityDAOHelper.getTaasUserDAO(transaction);
        List<Camion> camions = camionDAO.findAll();
        for (Camion camion : camions) {
            UserIndicateurs userIndicateurs = camion.getUserIndicateurs();
            Societe societe = camion.getSociete();
            TaasUser taasUser;
            // Only trucks without indicators get a user here. The lookup by login comes before any
            // create, so a rerun does not add a second TaasUser for a login that is already taken.
            if (userIndicateurs == null) {
                //create taasUser & userIndicateurs
                // A camion injected by IBU already has its user (same login) and indicators, not
                // linked to it: those are reused.
                taasUser = taasUserDAO.findByLogin(societe.getCode() + "-" + camion.getCode());
                if (taasUser == null) {
                    taasUser = taasUserDAO.create();
                }
                taasUser.setLogin(societe.getCode() + "-" + camion.getCode());
                // The link holds the company topiaId; getUserSociete reads it back to find the
                // user's company.
                taasUser.setLink(societe.getTopiaId());
                taasUser.setEnabled(true);
                taasUser = taasUserDAO.update(taasUser);
                // The helper returns the user's indicators, creating them only when that user has
                // none; they are then attached to the truck and saved.
                userIndicateurs = SandraHelper.createUserIndicateurIfDontExist(transaction, taasUser);
                camion.setUserIndicateurs(userIndicateurs);
                camion = camionDAO.update(camion);
            }
            // From here the user is read from the indicators, so trucks that already had
            // indicators are checked the same way as those just repaired.
            taasUser = userIndicateurs.getTaasUser();

            Collection<TaasPrincipal> principals = taasUser.getPrincipals();
            // The check goes by count only: a user holding two or more principals, whatever their
            // names, is left untouched, and only users with fewer are scanned for the two expected
            // names.
            if (principals == null || principals.size() < 2) {
                //add principals
                String codeSocieteCamion = societe.getCode() + "-" + camion.getCode();
                // The flags record which of the two expected names the user already holds. Each
                // missing one is then created as a new TaasPrincipal row, the synchro one
                // included, rather than looked up by name as saveCamion does.
                boolean synchroExist = false;
                boolean principalExist = false;
                if (principals != null) {
                    for (TaasPrincipal principal : principals) {
                        if ("synchro".equals(principal.getName())) {
                            synchroExist = true;
                        } else if (codeSocieteCamion.equals(principal.getName())) {
                            principalExist = true;
                        }
                    }
                }
                if (!synchroExist) {
                    TaasPrincipal taasPrincipal;
                    taasPrincipal = taasPrincipalDAO.create();
                    taasPrincipal.setName("synchro");
                    taasPrincipal = taasPrincipalDAO.update(taasPrincipal);
                    taasUser.addPrincipals(taasPrincipal);
                }
                if (!principalExist) {
                    TaasPrincipal taasPrincipal;
                    taasPrincipal = taasPrincipalDAO.create();
                    taasPrincipal.setName(codeSocieteCamion);
                    taasPrincipal = taasPrincipalDAO.update(taasPrincipal);
                    taasUser.addPrincipals(taasPrincipal);
                }
                // One update saves the user after either or both principals were added.
                taasUser = taasUserDAO.update(taasUser);
            }
        }
    }

    /**
     * Repair routine for steps. A native self-join on sandra.etape lists every pair of distinct
     * rows sharing ordre, tour and eleveur. Each pass deletes one row per pair, commits and
     * queries again until no pair is left. Only then is etape_key replaced by a unique index over
     * those three columns, which the database would refuse to build while duplicates remain.
     */
    @Override
    @Transaction
    public void deleteDuplicatedEtapesAndCreateUniqueIndex(TopiaContext transaction) throws TopiaException {
        log.info("deleteDuplicatedEtapesAndCreateUniqueIndex");

        //step 1: delete duplicated etape
        String sql = "SELECT e1.topiaid as topiaId1, e2.topiaid as topiaid2"
                + " FROM sandra.etape e1, sandra.etape e2"
                + " WHERE e1.ordre=e2.ordre"
                + " AND e1.tour=e2.tour"
                + " AND e1.eleveur=e2.eleveur"
                + " AND e1.topiaId<>e2.topiaId;";
        // The cast to TopiaContextImpl gives access to the Hibernate session needed for native
        // SQL; any other TopiaContext implementation fails here with a ClassCastException.
        SQLQuery sqlQuery = ((TopiaContextImpl) transaction).getHibernate().createSQLQuery(sql);
        List<Object[]> list = sqlQuery.list();
        EtapeDAO etapeDAO = SandraDAOHelper.getEtapeDAO(transaction);
        do {

            // delete duplicated etapes
            List<Object> cachedTopiaid = new ArrayList<Object>();
            // Each duplicate pair is listed twice, as (A,B) and (B,A), so half the row count is
            // logged as the number of deletions.
            int size = list.size() / 2;
            log.info("Will delete " + size + " etapes");
            int i = 0;
            for (Object[] ids : list) {
                Object id1 = ids[0];
                Object id2 = ids[1];
                // With rows (A,B) then (B,A), the first row deletes B and caches both ids; in the
                // second row id2 is A, already cached, so A survives as the kept copy.
                if (!cachedTopiaid.contains(id2)) {
                    log.info("Will delete etape : " + id2);
                    cachedTopiaid.add(id1);
                    cachedTopiaid.add(id2);

                    // The id comes back from native SQL as an Object; String.valueOf turns it into
                    // the topiaId string the DAO expects.
                    Etape etapeToDelete = etapeDAO.findByTopiaId(String.valueOf(id2));
                    // SandraHelper.deleteEtape does the removal, the same helper used below when a
                    // duplicate tour's steps are removed.
                    SandraHelper.deleteEtape(transaction, etapeToDelete);
                    log.info("Etape " + ++i + "/" + size + " deleted : " + id2);
                }
            }
            // The pass is committed before the query runs again, so the next query no longer lists
            // the deleted rows. Because each pass commits on its own, a failure in a later pass or
            // in the index step leaves the earlier deletions in place.
            transaction.commitTransaction();

            // search again duplicated etapes
            sqlQuery = ((TopiaContextImpl) transaction).getHibernate().createSQLQuery(sql);
            // Repeats until the duplicate query comes back empty.
            list = sqlQuery.list();
        } while (!list.isEmpty());

        //step 2: remove indexes and add unique index
        String removeIndexSql = "DROP INDEX sandra.etape_key;";
        ((TopiaContextImpl) transaction).getHibernate().createSQLQuery(removeIndexSql).executeUpdate();
        // The old etape_key is dropped before the unique index of the same name is created. The
        // DROP has no IF EXISTS, so this step needs etape_key to exist.
        String addUniqueIndexSql = "CREATE UNIQUE INDEX etape_key ON sandra.etape(ordre, tour, eleveur);";
        ((TopiaContextImpl) transaction).getHibernate().createSQLQuery(addUniqueIndexSql).executeUpdate();

        log.info("End deleteDuplicatedEtapesAndCreateUniqueIndex");
    }

    /**
     * Same repair for tours, keyed on numero, dateLivraison and camion. A tour is removed together
     * with what hangs on it: first its SuiviTour, then each of its steps through
     * SandraHelper.deleteEtape, then the tour row. Afterwards tour_key becomes a unique index over
     * dateLivraison, numero and camion.
     */
    @Override
    @Transaction
    public void deleteDuplicatedToursAndCreateUniqueIndex(TopiaContext transaction) throws TopiaException {
        log.info("deleteDuplicatedToursAndCreateUniqueIndex");

        //step 1: delete duplicated tours
        String sql = "SELECT t1.topiaid as topiaId1, t2.topiaid as topiaid2"
                + " FROM sandra.tour t1, sandra.tour t2"
                + " WHERE t1.numero=t2.numero"
                + " AND t1.dateLivraison=t2.dateLivraison"
                + " AND t1.camion=t2.camion"
                + " AND t1.topiaId<>t2.topiaId;";
        SQLQuery sqlQuery = ((TopiaContextImpl) transaction).getHibernate().createSQLQuery(sql);
        List<Object[]> list = sqlQuery.list();
        TourDAO tourDAO = SandraDAOHelper.getTourDAO(transaction);
        SuiviTourDAO suiviTourDAO = SandraDAOHelper.getSuiviTourDAO(transaction);
        do {

            // delete duplicated tours
            List<Object> cachedTopiaid = new ArrayList<Object>();
            // As with steps, each pair appears twice, so half the row count is logged.
            int size = list.size() / 2;
            log.info("Will delete " + size + " tours");
            int i = 0;
            for (Object[] ids : list) {
                Object id1 = ids[0];
                Object id2 = ids[1];
                // The id cache keeps the first tour of a pair and deletes the second, exactly as
                // in the step routine.
                if (!cachedTopiaid.contains(id2)) {
                    cachedTopiaid.add(id1);
                    cachedTopiaid.add(id2);

                    Tour tourToDelete = tourDAO.findByTopiaId(String.valueOf(id2));
                    //delete suitour
                    SuiviTour suiviTour = tourToDelete.getSuiviTour();
                    // The tracking record is removed before the tour that references it.
                    if (suiviTour != null) {
                        suiviTourDAO.delete(suiviTour);
                    }

                    //delete steps
                    List<Etape> etapes = tourToDelete.getEtapes();
                    for (Etape etape : etapes) {
                        SandraHelper.deleteEtape(transaction, etape);
                    }
                    tourDAO.delete(tourToDelete);
                    log.info("Tour " + ++i + "/" + size + " deleted : " + id2);
                }
            }
            // Committed per pass, then the query is rerun until no duplicate tour remains.
            transaction.commitTransaction();
            // search again duplicated tours
            sqlQuery = ((TopiaContextImpl) transaction).getHibernate().createSQLQuery(sql);
            list = sqlQuery.list();
        } while (!list.isEmpty());

        //step 2: remove indexes and add unique index
        String removeIndexSql = "DROP INDEX sandra.tour_key;";
        ((TopiaContextImpl) transaction).getHibernate().createSQLQuery(removeIndexSql).executeUpdate();
        // Like etape_key, tour_key must exist for the DROP to succeed before the unique version is
        // created.
        String addUniqueIndexSql = "CREATE UNIQUE INDEX tour_key ON sandra.tour(dateLivraison, numero, camion);";
        ((TopiaContextImpl) transaction).getHibernate().createSQLQuery(addUniqueIndexSql).executeUpdate();
        log.info("End deleteDuplicatedToursAndCreateUniqueIndex");
    }

    /**
     * Gives every breeder lacking an access record a new InfoAccess, copying the breeder's
     * commentaire into commentaireSecurite. Only a breeder level of 0 is carried over, as -1, the
     * form buildEleveurQuery expects for level 0. For any other level the new record keeps the
     * niveauSecurite the DAO gave it, since the breeder's level is not copied.
     */
    @Override
    @Transaction
    public void createAndFillAccessEleveur(TopiaContext transaction) throws TopiaException {
        if (log.isDebugEnabled()) {
            log.debug("createAndFillAccessEleveur");
        }
        InfoAccessDAO infoAccessDAO = SandraDAOHelper.getInfoAccessDAO(transaction);
        String hql = "select eleveur" + " FROM " + Eleveur.class.getName()
                + " eleveur" + " WHERE acceseleveur IS NULL";

        List<Eleveur> eleveurs = transaction.findAll(hql);

        int cnt = 0;
        for (Eleveur e : eleveurs) {
            InfoAccess infoAccess = infoAccessDAO.create();
            infoAccess.setCommentaireSecurite(e.getCommentaire());
            if (e.getNiveauSecurite() == 0) {
                infoAccess.setNiveauSecurite(-1);
            }
            // The breeder is pointed at the new record and saved before the record itself is
            // updated.
            e.setAccesEleveur(infoAccess);
            SandraDAOHelper.getEleveurDAO(transaction)
                    .update(e);
            infoAccess = infoAccessDAO.update(infoAccess);
            cnt++;
        }
        log.info(cnt + " access breeders are created");
    }

    /**
     * Runs serviceSchedule.razNumberOfConnection in a new thread with a null transaction and
     * returns at once. Failures inside the thread are only logged, so the caller never learns
     * whether the reset worked; the outer catch only covers creating and starting the thread.
     */
    @Override
    public void resetAllUserIndicateurs() {
        if (log.isDebugEnabled()) {
            log.debug("resetAllUserIndicateurs");
        }
        try {
            Thread notif = new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        serviceSchedule.razNumberOfConnection(null);
                    } catch (Exception eee) {
                        log.error("Error on resetAllUserIndicateurs : ", eee);
                    }
                }
            });
            notif.start();
        } catch (Exception eee) {
            log.error("Failed to resetAllUserIndicateurs", eee);
        }
    }

    /**
     * Same fire-and-forget pattern as resetAllUserIndicateurs, for the statistics notification: a
     * new thread, a null transaction, errors logged only.
     */
    @Override
    public void sendStatNotification() {
        if (log.isDebugEnabled()) {
            log.debug("sendStatNotification");
        }

        try {
            Thread notif = new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        serviceSchedule.sendStatNotification(null);
                    } catch (Exception eee) {
                        log.error("Error on sending stats : ", eee);
                    }
                }
            });
            notif.start();
        } catch (Exception eee) {
            log.error("Failed to sendStatNotification", eee);
        }
    }

    /**
     * Unlike the two methods above, this one runs in the caller's thread and transaction. Any
     * exception is logged and swallowed, so the method itself never throws.
     */
    @Override
    @Transaction
    public void sendFindDangerousBreeder(TopiaContext transaction) {
        if (log.isDebugEnabled()) {
            log.debug("sendFindDangerousBreeder");
        }

        try {
            serviceSchedule.sendFindDangerousBreeder(transaction);
        } catch (Exception eee) {
            log.error("Failed to sendFindDangerousBreeder", eee);
        }
    }

    /**
     * For every breeder, stores the level computed by SandraHelper.getWorstSecurityLevel and drops
     * a GPS point lying exactly at (0,0). Only a point with both coordinates 0 is cleared here,
     * while saveEleveurGPS stores no point when either coordinate is 0.
     */
    @Override
    @Transaction
    public void updateAllWorstSecurityLevel(TopiaContext transaction)
            throws TopiaException, LogicException {

        if (log.isDebugEnabled()) {
            log.debug("updateAllWorstSecurityLevel");
        }
        EleveurDAO eleveurDAO = SandraDAOHelper.getEleveurDAO(transaction);
        List<Eleveur> eleveurs = eleveurDAO.findAll();
        for (Eleveur e : eleveurs) {
            int securityLevel = SandraHelper.getWorstSecurityLevel(e);
            e.setNiveauSecurite(securityLevel);
            PointGPS pointGPS = e.getTomtomGPS();
            // A missing PointGPS and a PointGPS without geometry are both left as they are.
            if (pointGPS != null && pointGPS.getPoint() != null) {
                Point point = pointGPS.getPoint();
                if (point.getX() == 0 && point.getY() == 0) {
                    e.setTomtomGPS(null);
                }
            }
            eleveurDAO.update(e);
        }
    }

    @Override
    @Transaction(commit = false)
    public int getToursCount(TopiaContext transaction, Date dateDebut, Date dateFin,
            boolean planifie, boolean termine, String topiaIdSociete,
            String topiaIdTransporteur, String topiaIdCamion,
            String topiaIdChauffeur)
            throws TopiaException, LogicException {
        if (log.isDebugEnabled()) {
            log.debug("getToursCount");
        }
        List<Object> arguments = new ArrayList<Object>();
        String requete = this.createTourQuery("SELECT count(*)",
                transaction, dateDebut, dateFin, planifie, termine, topiaIdSociete,
                topiaIdTransporteur, topiaIdCamion, topiaIdChauffeur, arguments);
        // The argument list from createTourQuery holds alternating parameter names and values and
        // is handed over as one array.
        int count = ProfilManager.count(transaction, Tour.class, requete,
                arguments.toArray());
        if (log.isDebugEnabled()) {
            log.debug("count tours [" + requete + "] : " + count);
        }
        return count;
    }

    /**
     * Unpaged tour search. The HQL from createTourQuery has no ORDER BY, so the order of the
     * result is up to the database.
     */
    @Override
    @Transaction
    public List<Tour> getTours(TopiaContext transaction, Date dateDebut,
            Date dateFin, boolean planifie, boolean termine, String topiaIdSociete,
            String topiaIdTransporteur, String topiaIdCamion,
            String topiaIdChauffeur)
            throws TopiaException, LogicException {
        if (log.isDebugEnabled()) {
            log.debug("getTours");
        }
        List<Object> arguments = new ArrayList<Object>();
        String requete = this.createTourQuery("SELECT tour",
                transaction, dateDebut, dateFin, planifie, termine, topiaIdSociete, topiaIdTransporteur,
                topiaIdCamion, topiaIdChauffeur, arguments);
        List<Tour> tours = ProfilManager.find(transaction, Tour.class,
                requete, arguments.toArray());
        return tours;
    }

    /**
     * Paged form of getTours. startIndex and pageSize go to ProfilManager.findWithBounds, and the
     * sort clause is appended after all filters.
     */
    @Override
    @Transaction
    public List<Tour> getTours(TopiaContext transaction, Date dateDebut,
            Date dateFin, boolean planifie, boolean termine, String topiaIdSociete, String topiaIdTransporteur,
            String topiaIdCamion, String topiaIdChauffeur,
            int startIndex, int pageSize, String sortCriterion, int sortDirection)
            throws TopiaException, LogicException {
        if (log.isDebugEnabled()) {
            log.debug("getTours [" + startIndex + "-" + pageSize + "]<" + sortCriterion + "-" + sortDirection + ">");
        }
        List<Object> arguments = new ArrayList<Object>();
        String requete = this.createTourQuery("SELECT tour",
                transaction, dateDebut, dateFin, planifie, termine, topiaIdSociete, topiaIdTransporteur,
                topiaIdCamion, topiaIdChauffeur, arguments);

        // sorting
        String order;
        // Without a sort criterion, tours are ordered by delivery date, then truck code, then tour
        // number. Otherwise SandraHelper.addOrder builds the clause for the tour alias from the
        // criterion and direction.
        if (sortCriterion == null) {
            order = " ORDER BY tour.dateLivraison, tour.camion.code, tour.numero";
        } else {
            order = SandraHelper.addOrder("tour", sortCriterion, sortDirection);
        }
        if (log.isDebugEnabled()) {
            log.debug("use tour sorting " + order);
        }
        requete += order;
        if (log.isDebugEnabled()) {
            log.debug("request : " + requete + ", arguments " + arguments);
        }

        // findWithBounds applies startIndex and pageSize to the ordered query, so the chosen order
        // decides which tours land on which page.
        List<Tour> tours = ProfilManager.findWithBounds(transaction, Tour.class,
                requete, startIndex, pageSize, arguments.toArray());
        return tours;
    }

    /**
     * Loads a step by topiaId with findUnique, whose first argument is the error key for a step
     * that cannot be found. It pairs the step with the SuiviEtape from a second lookup on that
     * step.
     */
    @Override
    @Transaction
    public Pair<Etape, SuiviEtape> getEtape(TopiaContext transaction,
            String topiaId) throws LogicException, TopiaException {
        if (log.isDebugEnabled()) {
            log.debug("getTour " + topiaId);
        }

        String query = "SELECT etape" + " FROM " + Etape.class.getName()
                + " etape" + " WHERE etape.topiaId = :topiaId";
        Etape etape = ProfilManager.findUnique(
                "error.service.etape.unfound",
                transaction,
                Etape.class,
                query,
                "topiaId",
                topiaId);

        Pair<Etape, SuiviEtape> result = Pair.of(etape,
                SandraDAOHelper.getSuiviEtapeDAO(transaction).findByEtape(etape));
        return result;
    }

    /**
     * Loads one tour by topiaId through ProfilManager.findUnique with the
     * error.service.tour.unfound key.
     */
    @Override
    @Transaction
    public Tour getTour(TopiaContext transaction, String topiaId)
            throws TopiaException, LogicException {
        if (log.isDebugEnabled()) {
            log.debug("getTour " + topiaId);
        }

        String query = "SELECT tour" + " FROM " + Tour.class.getName()
                + " tour" + " WHERE tour.topiaId = :topiaId";
        Tour tour = ProfilManager.findUnique("error.service.tour.unfound",
                transaction, Tour.class, query, "topiaId", topiaId);
        return tour;
    }

    /**
     * Tours of one truck between two dates. Passing true for both planifie and termine matches
     * none of createTourQuery's status branches, so tours of every status are returned, still
     * limited to active ones.
     */
    @Override
    @Transaction
    public List<Tour> getToursByCamionAndDates(TopiaContext transaction,
            String camionTopiaId, Date dateDebut, Date dateFin) throws TopiaException {
        if (log.isDebugEnabled()) {
            log.debug("getTourByCamionAndDate");
        }

        List<Object> arguments = new ArrayList<Object>();
        String requete = this.createTourQuery("SELECT tour",
                transaction, dateDebut, dateFin, true, true, null, null,
                camionTopiaId, null, arguments);

        // The ORDER BY is appended after the last criterion built by createTourQuery.
        requete += " ORDER BY tour.dateLivraison, tour.numero";
        Object[] args = arguments.toArray();
        if (log.isDebugEnabled()) {
            log.debug("getToursByCamionAndDates final request : "
                    + requete + " with args " + Arrays.toString(args));
        }

        List<Tour> tours = ProfilManager.find(transaction, Tour.class, requete, args);
        return tours;
    }

    /**
     * Paged steps of one breeder whose tour delivery date lies in the given range. Each step on
     * the page triggers one more findByEtape call for its SuiviEtape, so a page of 20 steps makes
     * 20 extra lookups.
     */
    @Override
    @Transaction
    public List<Pair<Etape, SuiviEtape>> getEtapesByEleveurs(TopiaContext transaction,
            Date dateLivraisonStart, Date dateLivraisonEnd, String breederTopiaId, 
            int startIndex, int pageSize, String sortCriterion, int sortDirection) 
            throws TopiaException, LogicException {
        if (log.isDebugEnabled()) {
            log.debug("getToursByEleveurs [" + startIndex + "-" + pageSize + "]<"
                    + sortCriterion + "-" + sortDirection + ">");
        }
        List<Object> arguments = new ArrayList<Object>();
        String hql = this.getEtapesByEleveurHQL("SELECT etape ", dateLivraisonStart, dateLivraisonEnd, breederTopiaId, arguments);

        // sorting
        String order;
        // Sorting goes through the step's tour: by default delivery date, truck code and tour
        // number, or else the given criterion applied to the etape.tour path.
        if (sortCriterion == null) {
            order = " ORDER BY etape.tour.dateLivraison, etape.tour.camion.code, etape.tour.numero";
        } else {
            order = SandraHelper.addOrder("etape.tour", sortCriterion, sortDirection);
        }
        if (log.isDebugEnabled()) {
            log.debug("use tour sorting " + order);
        }
        hql += order;
        if (log.isDebugEnabled()) {
            log.debug("request : " + hql + ", arguments " + arguments);
        }
        List<Etape> etapes = ProfilManager.findWithBounds(transaction, Etape.class,
                hql, startIndex, pageSize, arguments.toArray());
        List<Pair<Etape, SuiviEtape>> result = Lists.newArrayList();
        for (Etape etape : etapes) {
            result.add(Pair.of(etape,
                    SandraDAOHelper.getSuiviEtapeDAO(transaction).findByEtape(etape)));
        }
        return result;
    }
    
    /**
     * Counts the same steps as getEtapesByEleveurs, built by the same HQL helper with a COUNT
     * select, so page totals match the listed rows.
     */
    @Override
    @Transaction
    public int getEtapesByEleveursCount(TopiaContext transaction,
            Date dateLivraisonStart, Date dateLivraisonEnd, String breederTopiaId)
            throws TopiaException, LogicException{
        if (log.isDebugEnabled()) {
            log.debug("getToursByEleveursCount");
        }
        List<Object> arguments = new ArrayList<Object>();
        String hql = this.getEtapesByEleveurHQL("SELECT COUNT(etape) ", dateLivraisonStart, dateLivraisonEnd, breederTopiaId, arguments);
        if (log.isDebugEnabled()) {
            log.debug("request : " + hql + ", arguments " + arguments);
        }
        int count = ProfilManager.count(transaction,Etape.class, hql, arguments.toArray());
        return count;
    }
    
    /**
     * Both date bounds are inclusive and used exactly as given, without the start-of-day and
     * end-of-day widening that createTourQuery applies. All three parameters are bound on every
     * call, so the list ends as dateLivraisonStart, start, dateLivraisonEnd, end, breederTopiaId,
     * id.
     */
    protected String getEtapesByEleveurHQL(String hqlStart, Date dateLivraisonStart, Date dateLivraisonEnd, String breederTopiaId, List<Object> arguments){
        String result = hqlStart + " FROM " + Etape.class.getName() + " etape"
                + " WHERE etape.tour.dateLivraison >= :dateLivraisonStart"
                + " AND etape.tour.dateLivraison <= :dateLivraisonEnd AND etape.eleveur.topiaId=:breederTopiaId";
        arguments.add("dateLivraisonStart");
        arguments.add(dateLivraisonStart);
        arguments.add("dateLivraisonEnd");
        arguments.add(dateLivraisonEnd);
        arguments.add("breederTopiaId");
        arguments.add(breederTopiaId);
        return result;
    }

    /**
     * Tours that load at or return to one factory within dateDebut to dateFin, matched by any of
     * five dates: the real loading date, the initial loading date, a product line's loading info
     * date, a planned factory loading date in the tour tracking, or the return-to-factory
     * notification. Three of these also require a product of that factory on the tour, and trucks
     * coded 'GUI' are left out. Because of the inner joins on steps and products, a tour with no
     * step or no product line is never returned.
     */
    @Override
    @Transaction
    public List<Tour> getLoading(TopiaContext transaction, Date dateDebut, Date dateFin, String topiaIdUsine)
            throws TopiaException, LogicException {


        String query = "SELECT tour FROM " + Tour.class.getName() + " tour"
                + " JOIN tour.etapes AS etape"
                + " JOIN etape.produits AS produit "
                + " WHERE ((tour.dateChargementReel >= :dateDebut AND tour.dateChargementReel <= :dateFin AND produit.usine.topiaId = :topiaIdUsine) OR"
                + " (tour.dateChargementInitiale >= :dateDebut AND tour.dateChargementInitiale <= :dateFin AND produit.usine.topiaId = :topiaIdUsine) OR"
                + " (tour IN (SELECT ligneProduit.etape.tour FROM " + LigneProduit.class.getName() + " ligneProduit"
                + " WHERE ligneProduit.infoChargement.date >= :dateDebut AND ligneProduit.infoChargement.date <= :dateFin AND ligneProduit.usine.topiaId = :topiaIdUsine)) OR"
                + " (tour.suiviTour IN (SELECT suiviTour FROM " + SuiviTour.class.getName() + " suiviTour"
                + " JOIN suiviTour.suiviUsines AS suiviUsine"
                + " WHERE suiviUsine.dateChargementPrevue >= :dateDebut AND suiviUsine.dateChargementPrevue <= :dateFin AND suiviUsine.usine.topiaId = :topiaIdUsine)) OR"
                + " (tour.notificationRetourUsine >= :dateDebut AND tour.notificationRetourUsine <= :dateFin AND produit.usine.topiaId = :topiaIdUsine))"
                + " AND tour.camion.code != 'GUI' "
                + " ORDER BY tour.camion.societe.code, tour.camion.code";
        // The three named parameters are passed directly as name and value pairs; each name occurs
        // more than once in the query text.
        List<Tour> tours = ProfilManager.find(transaction, Tour.class, query,
                "dateDebut", dateDebut, "dateFin", dateFin, "topiaIdUsine", topiaIdUsine);
        return tours;
    }

    /**
     * Product lines of one tour that come from the given factory, in the order the database
     * returns them.
     */
    @Override
    @Transaction
    public List<LigneProduit> getProduitsLoading(TopiaContext transaction, String topiaIdUsine, String topiaIdTour)
            throws TopiaException, LogicException {

        String query = "SELECT produit FROM " + LigneProduit.class.getName() + " produit"
                + " WHERE produit.usine.topiaId = :topiaIdUsine AND produit.etape.tour.topiaId = :topiaIdTour";
        List<LigneProduit> produits = ProfilManager.find(transaction, LigneProduit.class, query, "topiaIdUsine", topiaIdUsine, "topiaIdTour", topiaIdTour);
        return produits;
    }

    /**
     * Sets the disponible flag of one product line. findUnique is given the
     * error.service.ligneproduit.unfound key for an id that cannot be found.
     */
    @Override
    @Transaction
    public void saveProduitDisponible(TopiaContext transaction, String topiaIdProduit, boolean disponible)
            throws TopiaException, LogicException {

        String query = "SELECT produit FROM " + LigneProduit.class.getName() + " produit"
                + " WHERE produit.topiaId = :topiaIdProduit";
        LigneProduit produit = ProfilManager.findUnique("error.service.ligneproduit.unfound",
                transaction, LigneProduit.class, query, "topiaIdProduit", topiaIdProduit);

        produit.setDisponible(disponible);
        SandraDAOHelper.getLigneProduitDAO(transaction).update(produit);
    }

    /**
     * Switches a truck's actif flag and returns the entity given back by the DAO update.
     */
    @Override
    @Transaction
    public Camion setActifCamion(TopiaContext transaction, String topiaId, boolean actif)
            throws TopiaException {
        CamionDAO camionDAO = SandraDAOHelper.getCamionDAO(transaction);
        Camion camion = camionDAO.findByTopiaId(topiaId);
        camion.setActif(actif);
        camion = camionDAO.update(camion);
        return camion;
    }

    /**
     * All trucks, ordered by company code then truck code. getCamionsPrincipaux and
     * getCamionPrincipal build on this list.
     */
    @Override
    @Transaction
    public List<Camion> getCamions(TopiaContext transaction)
            throws TopiaException, LogicException {
        if (log.isDebugEnabled()) {
            log.debug("getCamions");
        }

        String query = "SELECT camion" + " FROM " + Camion.class.getName()
                + " camion" + " ORDER BY camion.societe.code, camion.code";
        List<Camion> camions = ProfilManager.find(transaction, Camion.class, query);
        return camions;
    }

    /**
     * Trucks with the given actif flag, optionally limited to one company. The company clause is
     * added only when the id resolves to a Societe; otherwise trucks of every company are
     * returned. With a company the text reads "WHERE  societe=:societe AND actif=:actif ORDER BY
     * ...", and without one "WHERE actif=:actif ORDER BY ...". Parameters are named, so their
     * order in the list need not follow the text.
     */
    @Override
    @Transaction
    public List<Camion> getCamions(TopiaContext transaction, String societeId, boolean actif)
            throws TopiaException, LogicException {

        String query = "SELECT camion" + " FROM " + Camion.class.getName() + " camion"
                + " WHERE ";
        List<Object> arguments = new ArrayList<Object>();

        arguments.add("actif");
        arguments.add(actif);
        // The company is looked up whatever societeId holds; only a found company adds the clause.
        Societe societe = SandraDAOHelper.getSocieteDAO(transaction).findByTopiaId(societeId);
        if (societe != null) {
            arguments.add("societe");
            arguments.add(societe);
            query += " societe=:societe AND ";
        }

        query += "actif=:actif ORDER BY camion.societe.code, camion.code";

        List<Camion> camions = ProfilManager.find(transaction, Camion.class, query,
                arguments.toArray());
        return camions;
    }

    /**
     * Paged form of the filtered truck list. Here the sort clause always comes from
     * SandraHelper.addOrder for the camion alias, with no default order of its own.
     */
    @Override
    @Transaction
    public List<Camion> getCamions(TopiaContext transaction, String societeId,
            boolean actif, int startIndex, int pageSize, String sortCriterion, int sortDirection)
            throws TopiaException, LogicException {

        String query = "SELECT camion" + " FROM " + Camion.class.getName() + " camion"
                + " WHERE ";
        List<Object> arguments = new ArrayList<Object>();

        arguments.add("actif");
        arguments.add(actif);

        Societe societe = SandraDAOHelper.getSocieteDAO(transaction).findByTopiaId(societeId);
        if (societe != null) {
            arguments.add("societe");
            arguments.add(societe);
            query += " societe=:societe AND ";
        }
        query += "actif=:actif "
                + SandraHelper.addOrder("camion", sortCriterion, sortDirection);

        List<Camion> camions = ProfilManager.findWithBounds(transaction, Camion.class,
                query, startIndex, pageSize, arguments.toArray());
        return camions;
    }

    /**
     * Loads one truck by topiaId, logging at info level rather than debug.
     */
    @Override
    @Transaction
    public Camion getCamion(TopiaContext transaction, String topiaId)
            throws TopiaException, LogicException {
        if (log.isInfoEnabled()) {
            log.info("getCamion " + topiaId);
        }

        String query = "SELECT camion" + " FROM " + Camion.class.getName()
                + " camion" + " WHERE camion.topiaId = :topiaId";
        Camion camion = ProfilManager.findUnique(
                "error.service.camion.unfound", transaction,
                Camion.class, query, "topiaId", topiaId);
        return camion;
    }

    /**
     * Creates or updates a truck. The submitted company and carrier are first replaced by stored
     * ones through getSociete and getTransporteur. A new truck needs a code no truck of any
     * company uses; it gets a TaasUser with login company code, hyphen, truck code, linked to the
     * company, a personal principal of that name, the shared synchro principal, fresh
     * UserIndicateurs and actif set to true. In both cases carrier and compartment count are then
     * copied.
     */
    @Override
    @Transaction
    public Camion saveCamion(TopiaContext transaction, Camion camion)
            throws TopiaException, LogicException {
        CamionDAO dao = SandraDAOHelper.getCamionDAO(transaction);

        String code = camion.getCode();
        String topiaId = camion.getTopiaId();

        Societe societe = this.getSociete(transaction, camion.getSociete().getTopiaId());
        camion.setSociete(societe);
        Transporteur transporteur = this.getTransporteur(transaction, camion.getTransporteur().getTopiaId());
        camion.setTransporteur(transporteur);

        Camion camion2;
        // StringUtils.isEmpty treats both null and an empty topiaId as a new truck, the same test
        // the other save methods write out by hand.
        if (StringUtils.isEmpty(topiaId)) {
            if (dao.findByCode(code) != null) {
                throw new LogicException("error.service.camion.already.exists");
            }
            // A truck is created by its natural id, which is its code together with its company.
            camion2 = dao.createByNaturalId(code, camion.getSociete());

            TaasUserDAO taasUserDAO = TopiaSecurityDAOHelper.getTaasUserDAO(transaction);
            TaasUser taasUser = taasUserDAO.create();
            taasUser.setLogin(societe.getCode() + "-" + camion.getCode());
            taasUser.setLink(societe.getTopiaId());
            taasUser.setEnabled(true);
            TaasPrincipalDAO taasPrincipalDAO = TopiaSecurityDAOHelper.getTaasPrincipalDAO(transaction);
            // Unlike in createMissingPrincipalsForCamions, the synchro principal is looked up by
            // name and shared, while the personal principal is a new row.
            TaasPrincipal synchroPrincipal = taasPrincipalDAO.findByName("synchro");
            TaasPrincipal taasPrincipal = taasPrincipalDAO.create();
            taasPrincipal.setName(societe.getCode() + "-" + camion.getCode());
            taasPrincipalDAO.update(taasPrincipal);
            taasUser.addPrincipals(taasPrincipal);
            taasUser.addPrincipals(synchroPrincipal);
            taasUser = taasUserDAO.update(taasUser);
            UserIndicateursDAO userIndicateursDAO = SandraDAOHelper.getUserIndicateursDAO(transaction);
            UserIndicateurs userIndicateurs = userIndicateursDAO.createByNaturalId(taasUser);
            // The indicators go through SandraHelper.razUserIndicateurs before being attached, and
            // the object it returns is the one linked to the truck.
            userIndicateurs = SandraHelper.razUserIndicateurs(userIndicateurs);
            camion2.setUserIndicateurs(userIndicateurs);

            camion2.setActif(true);
            if (log.isInfoEnabled()) {
                log.info("has created camion " + camion2.getTopiaId());
            }
        } else {
            // For an update the stored truck is loaded, and the duplicate check runs only if the
            // submitted code differs from the stored one, so resaving a truck with its own code is
            // accepted.
            camion2 = dao.findByTopiaId(topiaId);
            if (!camion2.getCode().equals(code)) {
                if (dao.findByCode(code) != null) {
                    throw new LogicException("error.service.camion.already.exists");
                }
            }
            if (log.isInfoEnabled()) {
                log.info("update camion " + camion2.getTopiaId());
            }
        }

        camion2.setTransporteur(camion.getTransporteur());
        camion2.setNombreCompartiments(camion.getNombreCompartiments());
        dao.update(camion2);
        return camion2;
    }

    /**
     * Trucks that no other truck lists among its camionsAssocies. If truck A lists B and C, then B
     * and C are dropped and A is kept along with every truck that appears in no list. Returns
     * null, not an empty list, when getCamions finds no truck.
     */
    @Override
    @Transaction
    public List<Camion> getCamionsPrincipaux(TopiaContext transaction)
            throws TopiaException, LogicException {
        if (log.isDebugEnabled()) {
            log.debug("getCamionsPrincipaux");
        }
        List<Camion> result;
        List<Camion> camions = this.getCamions(transaction);
        if (camions == null || camions.isEmpty()) {
            result = null;
        } else {
            List<String> camionsNonPrincipauxId = new ArrayList<String>();
            for (Camion camion : camions) {
                List<Camion> camionsAssocies = camion.getCamionsAssocies();
                if (camionsAssocies != null && !camionsAssocies.isEmpty()) {
                    for (Camion camionAssocie : camionsAssocies) {
                        camionsNonPrincipauxId.add(camionAssocie.getTopiaId());
                    }
                }
            }
            List<Camion> camionsPrincipaux = new ArrayList<Camion>();
            for (Camion camion : camions) {
                // Ids are compared with contains on a plain list, so a truck listed by several
                // principals is still dropped just once from the result.
                if (!camionsNonPrincipauxId.contains(camion.getTopiaId())) {
                    camionsPrincipaux.add(camion);
                }
            }
            result = camionsPrincipaux;
        }
        return result;
    }

    /**
     * Finds the truck whose camionsAssocies contains the given truck. Returns null when the given
     * truck has associates of its own or when no truck lists it; otherwise it returns the first
     * match in getCamions order, by company code then truck code. The given id must resolve, since
     * getCamion is called first.
     */
    @Override
    @Transaction
    public Camion getCamionPrincipal(TopiaContext transaction, String camionId)
            throws TopiaException, LogicException {
        Camion camion = getCamion(transaction, camionId);
        Camion result;
        if (camion.getCamionsAssocies() != null && !camion.getCamionsAssocies().isEmpty()) {
            result = null;
        } else {
            List<Camion> camionPrincipaux = getCamions(transaction);
            result = null;
            for (Camion camionPrincipal : camionPrincipaux) {
                List<Camion> camionsAssocies = camionPrincipal.getCamionsAssocies();
                if (!(camionsAssocies == null || camionsAssocies.isEmpty())) {
                    for (Camion camionAssocie : camionsAssocies) {
                        // The inner break leaves the associates loop; the check below then ends
                        // the outer loop at the first match.
                        if (camionId.equals(camionAssocie.getTopiaId())) {
                            result = camionPrincipal;
                            break;
                        }
                    }
                }
                if (result != null) {
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Appends the truck to the principal truck's associates and saves the principal. Both are
     * loaded through getCamion, so an unknown id raises a LogicException before anything changes.
     */
    @Override
    @Transaction
    public void addCamionToCamionPrincipal(TopiaContext transaction, String camionPrincipalId, String camionId)
            throws LogicException, TopiaException {
        CamionDAO dao = SandraDAOHelper.getCamionDAO(transaction);

        Camion camion = getCamion(transaction, camionId);
        Camion camionPrincipal = getCamion(transaction, camionPrincipalId);
        camionPrincipal.getCamionsAssocies().add(camion);

        dao.update(camionPrincipal);
    }

    @Override
    @Transaction
    public List<Chauffeur> getChauffeurs(TopiaContext transaction)
            throws TopiaException, LogicException {
        if (log.isDebugEnabled()) {
            log.debug("getChauffeurs");
        }

        String query = "SELECT chauffeur" + " FROM " + Chauffeur.class.getName()
                + " chauffeur" + " ORDER BY chauffeur.nom, chauffeur.prenom";
        List<Chauffeur> chauffeurs = ProfilManager.find(transaction, Chauffeur.class, query);
        return chauffeurs;
    }

    /**
     * Paged drivers. When no criterion is given the default order is by last name then first name.
     */
    @Override
    @Transaction
    public List<Chauffeur> getChauffeurs(TopiaContext transaction, int startIndex,
            int pageSize, String sortCriterion, int sortDirection) throws TopiaException, LogicException {
        if (log.isDebugEnabled()) {
            log.debug("getChauffeurs [" + startIndex + "-" + pageSize + "]<" + sortCriterion + "-" + sortDirection + ">");
        }

        String order;
        if (sortCriterion == null) {
            order = " ORDER BY chauffeur.nom, chauffeur.prenom";
        } else {
            order = SandraHelper.addOrder("chauffeur", sortCriterion, sortDirection);
        }

        String query = "SELECT chauffeur" + " FROM " + Chauffeur.class.getName()
                + " chauffeur" + order;
        List<Chauffeur> chauffeurs = ProfilManager.findWithBounds(transaction, Chauffeur.class,
                query, startIndex, pageSize);
        return chauffeurs;
    }

    /**
     * Loads one driver by topiaId through findUnique.
     */
    @Override
    @Transaction
    public Chauffeur getChauffeur(TopiaContext transaction, String topiaId)
            throws TopiaException, LogicException {
        if (log.isDebugEnabled()) {
            log.debug("getChauffeur " + topiaId);
        }

        String query = "SELECT chauffeur" + " FROM " + Chauffeur.class.getName()
                + " chauffeur" + " WHERE chauffeur.topiaId = :topiaId";
        Chauffeur chauffeur = ProfilManager.findUnique(
                "error.service.chauffeur.unfound",
                transaction, Chauffeur.class, query, "topiaId", topiaId);
        // The size() call loads the driver's camions collection while the transaction is open, so
        // callers can read it after the method returns.
        chauffeur.getCamions().size();
        return chauffeur;
    }

    /**
     * Creates or updates a driver. An empty topiaId creates a row after checking that the code is
     * unused, and an update checks the code only when it changes. Code, last name, first name and
     * trigramme are then copied onto the stored driver.
     */
    @Override
    @Transaction
    public Chauffeur saveChauffeur(TopiaContext transaction, Chauffeur chauffeur)
            throws TopiaException, LogicException {
        ChauffeurDAO dao = SandraDAOHelper.getChauffeurDAO(transaction);

        String code = chauffeur.getCode();
        String topiaId = chauffeur.getTopiaId();

        Chauffeur chauffeur2;
        if (topiaId == null || "".equals(topiaId)) {
            if (dao.findByCode(code) != null) {
                throw new LogicException("error.service.chauffeur.already.exists");
            }
            chauffeur2 = dao.create();
            if (log.isInfoEnabled()) {
                log.info("has created usine " + chauffeur2.getTopiaId());
            }
        } else {
            chauffeur2 = dao.findByTopiaId(topiaId);
            if (!chauffeur2.getCode().equals(code)) {
                if (dao.findByCode(code) != null) {
                    throw new LogicException("error.service.chauffeur.already.exists");
                }
            }
            if (log.isInfoEnabled()) {
                log.info("update chauffeur " + chauffeur2.getTopiaId());
            }
        }

        chauffeur2.setCode(code);
        chauffeur2.setNom(chauffeur.getNom());
        chauffeur2.setPrenom(chauffeur.getPrenom());
        chauffeur2.setTrigramme(chauffeur.getTrigramme());
        dao.update(chauffeur2);
        return chauffeur2;
    }

    /**
     * Adds trucks to a driver. The current set is first copied into a new list, because
     * clearCamions would otherwise empty the collection being read. The requested trucks are
     * appended and the whole list is put back. Each id in the varargs must resolve, since the
     * found truck is used directly.
     */
    @Override
    @Transaction
    public void addCamionsToChauffeur(TopiaContext transaction,
            String topiaIdChauffeur, String... topiaIdCamion) throws TopiaException, LogicException {
        if (log.isDebugEnabled()) {
            log.debug("addCamionsToChauffeur chauffeur:" + topiaIdChauffeur);
        }
        ChauffeurDAO dao = SandraDAOHelper.getChauffeurDAO(transaction);
        CamionDAO cdao = SandraDAOHelper.getCamionDAO(transaction);

        Chauffeur chauffeur = dao.findByTopiaId(topiaIdChauffeur);
        Collection<Camion> camions = new ArrayList<Camion>(chauffeur.getCamions());
        for (String s : topiaIdCamion) {
            Camion camion = cdao.findByTopiaId(s);
            if (log.isDebugEnabled()) {
                log.debug("add camion " + camion.getTopiaId());
            }
            camions.add(camion);
        }
        chauffeur.clearCamions();
        chauffeur.addAllCamions(camions);
        dao.update(chauffeur);
    }

    /**
     * Removes each listed truck from the driver's collection, then saves the driver once; the
     * truck rows themselves are kept.
     */
    @Override
    @Transaction
    public void deleteCamionsToChauffeur(TopiaContext transaction,
            String topiaIdChauffeur, String... topiaIdCamion) throws TopiaException, LogicException {
        if (log.isDebugEnabled()) {
            log.debug("deleteCamionsToChauffeur chauffeur:" + topiaIdChauffeur);
        }
        ChauffeurDAO dao = SandraDAOHelper.getChauffeurDAO(transaction);
        CamionDAO cdao = SandraDAOHelper.getCamionDAO(transaction);
        Chauffeur chauffeur = dao.findByTopiaId(topiaIdChauffeur);
        for (String s : topiaIdCamion) {
            Camion camion = cdao.findByTopiaId(s);
            if (log.isInfoEnabled()) {
                log.info("delete camion " + camion.getTopiaId());
            }
            chauffeur.removeCamions(camion);
        }
        dao.update(chauffeur);
    }

    /**
     * All companies ordered by code.
     */
    @Override
    @Transaction
    public List<Societe> getSocietes(TopiaContext transaction)
            throws TopiaException, LogicException {
        if (log.isDebugEnabled()) {
            log.debug("getSocietes");
        }

        String query = "SELECT societe" + " FROM " + Societe.class.getName()
                + " societe" + " ORDER BY societe.code";
        List<Societe> societes = ProfilManager.find(transaction, Societe.class, query);
        return societes;
    }

    /**
     * Paged companies; the sort clause always comes from SandraHelper.addOrder.
     */
    @Override
    @Transaction
    public List<Societe> getSocietes(TopiaContext transaction, int startIndex,
            int pageSize, String sortCriterion, int sortDirection) throws TopiaException, LogicException {
        if (log.isDebugEnabled()) {
            log.debug("getSocietes [" + startIndex + "-" + pageSize + "]<" + sortCriterion + "-" + sortDirection + ">");
        }
        List<Societe> societes = null;
        String query = "SELECT societe" + " FROM " + Societe.class.getName()
                + " societe" + SandraHelper.addOrder("societe", sortCriterion, sortDirection);
        societes = ProfilManager.findWithBounds(transaction, Societe.class, query, startIndex, pageSize);
        return societes;
    }

    @Override
    @Transaction
    public Societe getSociete(TopiaContext transaction, String topiaId)
            throws TopiaException, LogicException {
        if (log.isDebugEnabled()) {
            log.debug("getSociete " + topiaId);
        }

        String query = "SELECT societe" + " FROM " + Societe.class.getName()
                + " societe" + " WHERE societe.topiaId = :topiaId";
        Societe societe = ProfilManager.findUnique(
                "error.service.societe.unfound",
                transaction, Societe.class, query, "topiaId", topiaId);
        return societe;
    }

    /**
     * Creates a company by its natural id, the code, after checking that the code is free.
     * Otherwise it loads the stored company, checks a changed code against other companies and
     * applies it.
     */
    @Override
    @Transaction
    public Societe saveSociete(TopiaContext transaction, Societe societe)
            throws TopiaException, LogicException {
        SocieteDAO dao = SandraDAOHelper.getSocieteDAO(transaction);

        String code = societe.getCode();
        String topiaId = societe.getTopiaId();

        Societe societe2;
        if (topiaId == null || "".equals(topiaId)) {
            if (dao.findByCode(code) != null) {
                throw new LogicException("error.service.societe.already.exists");
            }
            societe2 = dao.createByNaturalId(code);
            if (log.isInfoEnabled()) {
                log.info("has created societe " + societe2.getTopiaId());
            }
        } else {
            societe2 = dao.findByTopiaId(topiaId);
            if (!societe2.getCode().equals(code)) {
                if (dao.findByCode(code) != null) {
                    throw new LogicException("error.service.societe.already.exists");
                }
            }
            societe2.setCode(code);
            if (log.isInfoEnabled()) {
                log.info("update societe " + societe2.getTopiaId());
            }
        }
        dao.update(societe2);
        return societe2;
    }

    /**
     * All carriers ordered by name.
     */
    @Override
    @Transaction
    public List<Transporteur> getTransporteurs(TopiaContext transaction)
            throws TopiaException, LogicException {
        if (log.isDebugEnabled()) {
            log.debug("getTransporteurs");
        }

        List<Transporteur> transporteurs = ProfilManager.find(transaction,
                Transporteur.class,
                "SELECT transporteur"
                + " FROM " + Transporteur.class.getName() + " transporteur"
                + " ORDER BY transporteur.name");
        return transporteurs;
    }

    @Override
    @Transaction
    public List<Transporteur> getTransporteurs(TopiaContext transaction,
            int startIndex, int pageSize, String sortCriterion, int sortDirection)
            throws TopiaException, LogicException {
        if (log.isDebugEnabled()) {
            log.debug("getTransporteurs [" + startIndex + "-" + pageSize + "]<" + sortCriterion + "-" + sortDirection + ">");
        }


        String query = "SELECT transporteur"
                + " FROM " + Transporteur.class.getName() + " transporteur"
                + SandraHelper.addOrder("transporteur", sortCriterion, sortDirection);

        List<Transporteur> transporteurs = ProfilManager.findWithBounds(transaction, Transporteur.class,
                query, startIndex, pageSize);
        return transporteurs;
    }

    @Override
    @Transaction
    public Transporteur getTransporteur(TopiaContext transaction, String topiaId)
            throws TopiaException, LogicException {
        if (log.isDebugEnabled()) {
            log.debug("getTransporteur " + topiaId);
        }

        String query = "SELECT transporteur" + " FROM " + Transporteur.class.getName()
                + " transporteur" + " WHERE transporteur.topiaId= :topiaId";
        Transporteur transporteur = ProfilManager.findUnique(
                "error.service.transporteur.unfound",
                transaction, Transporteur.class,
                query, "topiaId", topiaId);
        return transporteur;
    }

    /**
     * Creates or updates a carrier with the same code checks as the other save methods; after
     * that, only the name is copied onto the stored carrier.
     */
    @Override
    @Transaction
    public Transporteur saveTransporteur(TopiaContext transaction, Transporteur transporteur)
            throws TopiaException, LogicException {
        TransporteurDAO dao = SandraDAOHelper.getTransporteurDAO(transaction);

        String code = transporteur.getCode();
        String topiaId = transporteur.getTopiaId();

        Transporteur transporteur2;
        if (topiaId == null || "".equals(topiaId)) {
            if (dao.findByCode(code) != null) {
                throw new LogicException("error.service.transporteur.already.exists");
            }
            transporteur2 = dao.createByNaturalId(code);
            if (log.isDebugEnabled()) {
                log.debug("has created transporteur " + transporteur2.getTopiaId());
            }
        } else {
            transporteur2 = dao.findByTopiaId(topiaId);
            if (!transporteur2.getCode().equals(code)) {
                if (dao.findByCode(code) != null) {
                    throw new LogicException("error.service.transporteur.already.exists");
                }
            }
            if (log.isDebugEnabled()) {
                log.debug("update transporteur " + transporteur2.getTopiaId());
            }
        }
        transporteur2.setName(transporteur.getName());
        dao.update(transporteur2);
        return transporteur2;
    }

    /**
     * All factories ordered by code.
     */
    @Override
    @Transaction
    public List<Usine> getUsines(TopiaContext transaction)
            throws TopiaException, LogicException {
        if (log.isDebugEnabled()) {
            log.debug("getUsines");
        }

        List<Usine> usines = ProfilManager.find(transaction, Usine.class,
                "SELECT usine"
                + " FROM " + Usine.class.getName() + " usine"
                + " ORDER BY usine.code");
        return usines;
    }

    /**
     * Paged factories, logged at info level; the sort clause always comes from
     * SandraHelper.addOrder.
     */
    @Override
    @Transaction
    public List<Usine> getUsines(TopiaContext transaction, int startIndex,
            int pageSize, String sortCriterion, int sortDirection) throws TopiaException, LogicException {
        if (log.isInfoEnabled()) {
            log.info("getUsines [" + startIndex + "-" + pageSize + "]<" + sortCriterion + "-" + sortDirection + ">");
        }

        String query = "SELECT usine" + " FROM " + Usine.class.getName() + " usine"
                + SandraHelper.addOrder("usine", sortCriterion, sortDirection);
        List<Usine> usines = ProfilManager.findWithBounds(transaction, Usine.class,
                query, startIndex, pageSize);
        return usines;
    }

    @Override
    @Transaction
    public Usine getUsine(TopiaContext transaction, String topiaId)
            throws TopiaException, LogicException {
        if (log.isDebugEnabled()) {
            log.debug("getUsine " + topiaId);
        }

        String query = "SELECT usine"
                + " FROM " + Usine.class.getName() + " usine"
                + " WHERE usine.topiaId = :topiaId";
        Usine usine = ProfilManager.findUnique(
                "error.service.factory.unfound",
                transaction, Usine.class, query, "topiaId", topiaId);
        return usine;
    }

    /**
     * Creates a factory by its code or loads the stored one, then copies address, postal code and
     * town.
     */
    @Override
    @Transaction
    public Usine saveUsine(TopiaContext transaction, Usine usine)
            throws TopiaException, LogicException {
        UsineDAO dao = SandraDAOHelper.getUsineDAO(transaction);

        String code = usine.getCode();
        String topiaId = usine.getTopiaId();

        Usine usine2;
        if (topiaId == null || "".equals(topiaId)) {
            if (dao.findByCode(code) != null) {
                throw new LogicException("error.service.factory.already.exists");
            }
            usine2 = dao.createByNaturalId(code);
            if (log.isInfoEnabled()) {
                log.info("has created usine " + usine2.getTopiaId());
            }
        } else {
            usine2 = dao.findByTopiaId(topiaId);
            if (!usine2.getCode().equals(code)) {
                if (dao.findByCode(code) != null) {
                    throw new LogicException("error.service.factory.already.exists");
                }
            }
            if (log.isInfoEnabled()) {
                log.info("update usine " + usine2.getTopiaId());
            }
        }
        usine2.setAdresse(usine.getAdresse());
        usine2.setCodePostal(usine.getCodePostal());
        usine2.setVille(usine.getVille());
        dao.update(usine2);
        return usine2;
    }

    /**
     * All breeders ordered by raisonSociale.
     */
    @Override
    @Transaction
    public List<Eleveur> getEleveurs(TopiaContext transaction)
            throws TopiaException, LogicException {
        if (log.isDebugEnabled()) {
            log.debug("getEleveurs");
        }

        List<Eleveur> eleveurs = ProfilManager.find(transaction, Eleveur.class,
                "SELECT eleveur"
                + " FROM " + Eleveur.class.getName() + " eleveur"
                + " ORDER BY eleveur.raisonSociale");
        return eleveurs;
    }

    @Override
    @Transaction
    public List<Eleveur> getEleveurs(TopiaContext transaction, int startIndex,
            int pageSize, String sortCriterion, int sortDirection) throws TopiaException, LogicException {
        if (log.isDebugEnabled()) {
            log.debug("getEleveurs [" + startIndex + "-" + pageSize + "]<" + sortCriterion + "-" + sortDirection + ">");
        }

        String query = "SELECT eleveur" + " FROM " + Eleveur.class.getName() + " eleveur"
                + SandraHelper.addOrder("eleveur", sortCriterion, sortDirection);
        List<Eleveur> eleveurs = ProfilManager.findWithBounds(transaction, Eleveur.class,
                query, startIndex, pageSize);
        return eleveurs;
    }

    /**
     * Paged breeder search. The filters go through buildEleveurQuery, and a sort clause is added
     * only when a criterion is given, so without one the page order depends on the database.
     */
    @Override
    @Transaction
    public List<Eleveur> getEleveurs(TopiaContext transaction,
            String breederQuery, String gpsKey, String nivSecu, String camion, String societe,
            Date dateLivraison, String operator, int startIndex, int pageSize,
            String sortCriterion, int sortDirection)
            throws TopiaException, LogicException {
        if (log.isDebugEnabled()) {
            log.debug("getEleveurs with query '" + breederQuery +
                    "' gps : " + gpsKey +
                    " niveau de secu : " + nivSecu +
                    " code camion : " + camion +
                    " code societe " + societe +
                    " Date livraison : " + dateLivraison +
                    " [" + startIndex + "-" + pageSize + "]<" + sortCriterion + "-" + sortDirection + ">");
        }

        List<Object> arguments = new ArrayList<Object>();

        String startQuery = "SELECT eleveur FROM " + Eleveur.class.getName()
                + " eleveur";
        String query = this.buildEleveurQuery(startQuery, breederQuery, gpsKey, nivSecu, camion, societe, dateLivraison, operator, arguments);
        if (sortCriterion != null) {
            query += SandraHelper.addOrder("eleveur", sortCriterion, sortDirection);
        }
        if (log.isDebugEnabled()) {
            log.debug("final query : " + query);
        }

        List<Eleveur> eleveurs = ProfilManager.findWithBounds(transaction, Eleveur.class,
                query, startIndex, pageSize, arguments.toArray());
        return eleveurs;
    }

    /**
     * Counts the breeders the search above returns for the same filters, using the same builder
     * with a COUNT select, so totals and pages match.
     */
    @Override
    @Transaction
    public int getEleveursCount(TopiaContext transaction, String breederQuery, String gpsKey, String nivSecu,
            String camion, String societe, Date livraisonDate, String operator) throws TopiaException, LogicException {
        List<Object> arguments = new ArrayList<Object>();

        String startQuery = "SELECT COUNT(eleveur.topiaId) FROM " + Eleveur.class.getName() + " eleveur";
        String query = buildEleveurQuery(startQuery, breederQuery, gpsKey, nivSecu, camion, societe, livraisonDate, operator, arguments);
        Object[] args = arguments.toArray();
        if (log.isDebugEnabled()) {
            log.debug("final count query : " + query + " with args : " + Arrays.toString(args));
        }

        int eleveursCount = ProfilManager.count(transaction, Eleveur.class, query, args);
        return eleveursCount;

    }

    /**
     * Turns a single delivery day into a range from the start to the end of that day with
     * DateUtil, then delegates to the range builder. A null day means no date filter.
     */
    protected String buildEleveurQuery(String startQuery,
            String breederQuery, String gpsKey, String nivSecu, String camion, String societe,
            Date dateLivraison, String operator, List<Object> arguments) {
        if (dateLivraison != null) {
            return this.buildEleveurQuery(startQuery, breederQuery, gpsKey,
                    nivSecu,
                    camion, societe,
                    DateUtil.setMinTimeOfDay(dateLivraison),
                    DateUtil.setMaxTimeOfDay(dateLivraison), operator, arguments);
        } else {
            return this.buildEleveurQuery(startQuery, breederQuery, gpsKey,
                    nivSecu,
                    camion, societe,
                    null, null, operator, arguments);
        }
    }

    /**
     * Builds the breeder search HQL from three pieces: startQuery, the filter text in query, and
     * endQuery for the step and tour condition. Each filter appends a clause ending in " AND"
     * along with its parameters, and removeEndOfRequest trims what is left dangling. With only a
     * truck id the result is startQuery plus ", Etape etape WHERE eleveur.topiaId = etape.eleveur
     * AND etape.tour IN (SELECT tour FROM Tour tour WHERE tour.camion.topiaId = :camion)". With no
     * filter at all the lone " WHERE" is removed.
     */
    protected String buildEleveurQuery(String startQuery,
            String breederQuery, String gpsKey, String nivSecu, String camion, String societe,
            Date dateLivraisonStart, Date dateLivraisonEnd, String operator, List<Object> arguments) {

        String query = "", endQuery = "";

        // date de livraison ou camion -> besoin d'une jointure
        if (dateLivraisonStart != null || dateLivraisonEnd != null || !StringUtils.isEmpty(camion)) {
            // Dates or a truck require the step entity. It is added as a second FROM item and tied
            // to the breeder in endQuery.
            query += ", " + Etape.class.getName() + " etape";
            endQuery = " eleveur.topiaId = etape.eleveur AND etape.tour IN (SELECT tour FROM " + Tour.class.getName() + " tour WHERE";
            // The lower bound is inclusive. Each date clause ends in AND, and the trailing one is
            // trimmed below when no truck clause follows.
            if (dateLivraisonStart != null) {
                endQuery += " tour.dateLivraison >= :beginDateLivraison AND";
                arguments.add("beginDateLivraison");
                arguments.add(dateLivraisonStart);
            }
            if (dateLivraisonEnd != null) {
                // The upper bound is exclusive and compared with the end of its day. When called
                // through the single-day builder, the end is already at the end of the day and is
                // set there again.
                endQuery += " tour.dateLivraison < :endDateLivraison AND";
                arguments.add("endDateLivraison");
                arguments.add(DateUtil.setMaxTimeOfDay(dateLivraisonEnd));
            }
            if (!StringUtils.isEmpty(camion)) {
                endQuery += " tour.camion.topiaId = :camion";
                arguments.add("camion");
                arguments.add(camion);
            }
            // Trims a dangling AND, for instance when only dates are given, before the subquery is
            // closed.
            endQuery = this.removeEndOfRequest(endQuery);
            endQuery += ")";
        }
        query += " WHERE";
        // query eleveur
        if (!StringUtils.isEmpty(breederQuery)) {
            // Substring match on raisonSociale or town, both lower-cased: a search for "Ab" binds
            // "%ab%".
            query += " (lower(eleveur.raisonSociale) LIKE :breederQuery" + " OR lower(eleveur.ville) LIKE :breederQuery) AND";
            arguments.add("breederQuery");
            arguments.add("%" + breederQuery.toLowerCase() + "%");
        }

        // societe
        if (!StringUtils.isEmpty(societe)) {
            query += " eleveur.societe.topiaId = :societe AND";
            arguments.add("societe");
            arguments.add(societe);
        }

        // gps
        if (!StringUtils.isEmpty(gpsKey) && !StringUtils.isEmpty(nivSecu)) {
            // nivSecu must be a whole number; a non-numeric value makes Integer.parseInt throw a
            // NumberFormatException out of this method.
            Integer nivSecuAsInt = Integer.parseInt(nivSecu);

            // gps et niveau de securite (le niveau -1 == aucun acces silo)
            if (!"OR".equalsIgnoreCase(operator)) {
                // With both a GPS state and a security level, the caller may join them with OR.
                // Any other operator, or none, gives AND.
                operator = "AND";
            }
            // The operator is inserted as text between the GPS condition and the level test. With
            // the empty-GPS state, nivSecu "0" and operator "or", the clause reads " (
            // (eleveur.tomtomGPS IS NULL) or eleveur.accesEleveur.niveauSecurite = :nivSecu) AND",
            // and nivSecu is bound to -1.
            query += " (" + this.getGpsQuery(gpsKey) + " " + operator + " eleveur.accesEleveur.niveauSecurite = :nivSecu) AND";
            arguments.add("nivSecu");
            if (nivSecuAsInt.equals(0)) {
                // le niveau 0 est stocke comme -1
                nivSecuAsInt = -1;
            }
            arguments.add(nivSecuAsInt);
        } else if (!StringUtils.isEmpty(gpsKey)) {
            // uniquement le gps
            query += this.getGpsQuery(gpsKey) + " AND";
        } else if (!StringUtils.isEmpty(nivSecu)) {
            // uniquement le niveau de securité
            Integer nivSecuAsInt = Integer.parseInt(nivSecu);
            // Level-only filter; like the combined case, it maps a requested 0 to the stored -1.
            query += " eleveur.accesEleveur.niveauSecurite = :nivSecu AND";
            arguments.add("nivSecu");
            if (nivSecuAsInt.equals(0)) {
                // le niveau 0 est stocke comme -1
                nivSecuAsInt = -1;
            }
            arguments.add(nivSecuAsInt);
        }

        // endQuery goes last, continuing the trailing AND of the filter clauses.
        // removeEndOfRequest only changes the text here when endQuery is empty.
        String finalQuery = startQuery + query + endQuery;
        finalQuery = this.removeEndOfRequest(finalQuery);
        if (log.isDebugEnabled()) {
            log.debug("Final query is : " + finalQuery);
        }
        return finalQuery;
    }

    /**
     * Removes one trailing "AND", then one trailing "WHERE", looking only at the text. A query
     * ending in " WHERE a = :a AND" keeps its WHERE; one ending in a bare " WHERE" loses it.
     */
    protected String removeEndOfRequest(String query) {
        if (query.endsWith("AND")) {
            query = query.substring(0, query.length() - 3);
        }
        if (query.endsWith("WHERE")) {
            query = query.substring(0, query.length() - 5);
        }
        return query;
    }

    /**
     * Maps a GPS state key to an HQL condition on the breeder. The threshold 3 matches
     * saveEleveurGPS, which stores a point only while nbTomTomGPSModif is at most 3, and
     * lockEleveurGPS, which locks by setting it to Integer.MAX_VALUE. A state without a case gives
     * an empty string.
     */
    protected String getGpsQuery(String gpsKey) {
        GPSStateEnum state = GPSStateEnum.getGPSState(gpsKey);
        String result = "";
        switch (state) {
            case GPS_EMPTY:
                result = " (eleveur.tomtomGPS IS NULL)";
                break;
            case GPS_LOCKED:
                result = " (eleveur.nbTomTomGPSModif > 3)";
                break;
            case GPS_OK:
                result = " (eleveur.tomtomGPS IS NOT NULL" + " AND eleveur.nbTomTomGPSModif <= 3)";
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Loads one breeder by topiaId through findUnique.
     */
    @Override
    @Transaction
    public Eleveur getEleveur(TopiaContext transaction, String topiaId)
            throws TopiaException, LogicException {
        if (log.isDebugEnabled()) {
            log.debug("getEleveur " + topiaId);
        }

        String query = "SELECT eleveur" + " FROM " + Eleveur.class.getName()
                + " eleveur" + " WHERE eleveur.topiaId = :topiaId";
        Eleveur eleveur = ProfilManager.findUnique(
                "error.service.eleveur.unfound",
                transaction, Eleveur.class,
                query, "topiaId", topiaId);
        return eleveur;
    }

    /**
     * Replaces a breeder's GPS point. Any existing point is deleted first. A new one is created
     * only when the counter is at most 3 and both coordinates are non-zero; a zero coordinate
     * clears the reference, and a counter above 3 leaves it alone. The counter is then set back to
     * 0 whatever happened above. Finally old and new coordinates are compared, and an
     * updateWebBreederGPS event is sent when they differ.
     */
    @Override
    @Transaction
    public void saveEleveurGPS(TopiaContext transaction, String topiaId, Point point)
            throws TopiaException, LogicException {

        EleveurDAO eleveurDAO = SandraDAOHelper.getEleveurDAO(transaction);
        Eleveur eleveur = eleveurDAO.findByTopiaId(topiaId);
        if (eleveur == null) {
            throw new LogicException("error.service.eleveur.unfound");
        }
        PointGPS pointGPSOld = null;
        // The old point is kept in pointGPSOld only for the coordinate comparison after the save.
        if (eleveur.getTomtomGPS() != null) {
            // remove the point GPS
            pointGPSOld = eleveur.getTomtomGPS();
            PointGPS pointGPS = eleveur.getTomtomGPS();
            SandraDAOHelper.getPointGPSDAO(transaction).delete(pointGPS);
        }
        // Above 3 the breeder counts as locked, and no new point is stored in this call.
        if (eleveur.getNbTomTomGPSModif() <= 3) {
            if (point.getX() != 0 && point.getY() != 0) {
                PointGPSDAO pointGPSDAO = SandraDAOHelper.getPointGPSDAO(transaction);
                PointGPS pointGPS = pointGPSDAO.create(
                        "point", point);

                eleveur.setTomtomGPS(pointGPS);
            } else {
                eleveur.setTomtomGPS(null);
            }
        }
        // on déverrouille à chaque fois
        eleveur.setNbTomTomGPSModif(0);
        eleveurDAO.update(eleveur);

        // A missing old point counts as (0,0). Saving (2.5, 48.1) on a breeder without a point
        // sends "0.0", "0.0", "2.5", "48.1"; saving (0,0) on such a breeder sends nothing.
        double oldX = pointGPSOld != null && pointGPSOld.getPoint() != null ?
                pointGPSOld.getPoint().getX() : 0d;
        double oldY = pointGPSOld != null && pointGPSOld.getPoint() != null ?
                pointGPSOld.getPoint().getY() : 0d;
        double newX = point.getX();
        double newY = point.getY();
        // si les coordonnées ont changé on notifie
        if (oldX != newX || oldY != newY) {
            // The argument order is event name, instance name, instance URL, caller login, breeder
            // id, then old and new coordinates as strings.
            serviceNotifier.notifyEvent("updateWebBreederGPS",
                    ServiceHelper.getSandraName(),
                    ServiceHelper.getSandraUrl(),
                    SecurityHelper.getUser().getLogin(),
                    eleveur.getTopiaId(),
                    String.valueOf(oldX),
                    String.valueOf(oldY),
                    String.valueOf(newX),
                    String.valueOf(newY));
        }
    }

    /**
     * Locks by setting the modification counter to Integer.MAX_VALUE, far above the limit of 3
     * used by saveEleveurGPS and getGpsQuery. Unlocking sets it to 0 and mails every user that
     * requestToUnlockBreeder put on the breeder access's usersVerrouillage list, skipping blank
     * addresses, then empties that list. The breeder is saved in both cases.
     */
    @Override
    @Transaction
    public void lockEleveurGPS(TopiaContext transaction, String topiaId, boolean lock)
            throws TopiaException, LogicException {
        EleveurDAO eleveurDAO = SandraDAOHelper.getEleveurDAO(transaction);
        Eleveur eleveur = eleveurDAO.findByTopiaId(topiaId);
        if (eleveur == null) {
            throw new LogicException("error.service.eleveur.unfound");
        }
        if (lock) {
            eleveur.setNbTomTomGPSModif(Integer.MAX_VALUE);
        } else {
            eleveur.setNbTomTomGPSModif(0);

            // prévient les utilisateurs ayant demandé le déverrouillage
            InfoAccess accesEleveur = eleveur.getAccesEleveur();
            Collection<TaasUser> users = accesEleveur.getUsersVerrouillage();
            if (users != null && !users.isEmpty()) {
                for (TaasUser user : users) {
                    String email = user.getEmail();
                    if (!StringUtils.isEmpty(email)) {
                        // The label is raisonSociale, town and the first two characters of the
                        // postal code in brackets, so "35000" gives "(35)". A postal code shorter
                        // than two characters makes substring throw.
                        String eleveurLbl = eleveur.getRaisonSociale() +
                                eleveur.getVille() +
                                " (" + eleveur.getCodePostal().substring(0, 2) + ")";
                        // A '#' in the topiaId is encoded as %23, because a raw '#' would start
                        // the URL fragment and cut off the query parameter.
                        String eleveurUrl = ServiceHelper.getSandraUrl() + "/appli/breeder/view.do?topiaId="
                                + eleveur.getTopiaId().replace("#", "%23");
                        EmailHelper.sendEmail(
                                email,
                                "[" + ServiceHelper.getSandraUrl() + "] " + "Le GPS de l'éleveur '"
                                + eleveurLbl + "' est déverrouillé.",
                                "Le GPS de l'éleveur '" + eleveurLbl
                                + "' vient d'être déverrouillé : " + eleveurUrl);
                    }
                }
                // The list is emptied and saved only when it had users; with no waiting users, no
                // access update is made.
                accesEleveur.clearUsersVerrouillage();
                InfoAccessDAO infoAccessDAO = SandraDAOHelper.getInfoAccessDAO(transaction);
                infoAccessDAO.update(accesEleveur);
            }
        }
        eleveurDAO.update(eleveur);
    }

    /**
     * Welcome text stored as the label with id "msg0"; null when no such label exists.
     */
    @Override
    @Transaction
    public String getMessageBienvenue(TopiaContext transaction)
            throws TopiaException, LogicException {

        if (log.isDebugEnabled()) {
            log.debug("getMessageBienvenue");
        }
        String valeur = null;
        LabelDAO labelDAO = SandraDAOHelper.getLabelDAO(transaction);
        // findById looks the label up by its id field, not by topiaId.
        Label label = labelDAO.findById("msg0");
        if (label != null) {
            valeur = label.getValeur();
        }
        return valeur;
    }

    @Override
    @Transaction
    public String getCopyright(TopiaContext transaction)
            throws TopiaException, LogicException {

        if (log.isDebugEnabled()) {
            log.debug("getCopyright");
        }
        String valeur = null;
        LabelDAO labelDAO = SandraDAOHelper.getLabelDAO(transaction);
        Label label = labelDAO.findById("copyright");
        if (label != null) {
            valeur = label.getValeur();
        }
        return valeur;
    }

    /**
     * Counts users on one side of the split made by getUserHql: truck accounts when viewCamion is
     * true, other users otherwise.
     */
    @Override
    @Transaction
    public int getUsersCount(TopiaContext transaction, boolean viewCamion) throws TopiaException, LogicException {
        if (log.isDebugEnabled()) {
            log.debug("getUsersCount");
        }
        String hql = "SELECT COUNT(user.topiaId)" + " FROM " + TaasUser.class.getName() + " user";
        hql += getUserHql(viewCamion);

        int count = ProfilManager.count(transaction, TaasUser.class, hql);
        return count;
    }

    /**
     * Every non-truck user, with principals loaded below so they can be read after the
     * transaction.
     */
    @Override
    @Transaction
    public List<TaasUser> getAllUsers(TopiaContext transaction) throws TopiaException, LogicException {
        if (log.isDebugEnabled()) {
            log.debug("getAllUsers");
        }
        String hql = "SELECT user"
                + " FROM " + TaasUser.class.getName() + " user" + getUserHql(false);
        List<TaasUser> users = ProfilManager.find(transaction, TaasUser.class, hql);
        for (TaasUser user : users) {
            // Calling size() loads each user's principals before the transaction ends.
            user.getPrincipals().size();
        }
        return users;
    }

    /**
     * Indicators of truck accounts only, since the filter is getUserHql(true) applied to the
     * joined user alias.
     */
    @Override
    @Transaction
    public List<UserIndicateurs> getAllUserIndicateurs(TopiaContext transaction) throws TopiaException, LogicException {
        if (log.isDebugEnabled()) {
            log.debug("getAllUsers");
        }
        String hql = "SELECT userIndicateurs"
                + " FROM " + UserIndicateurs.class.getName() + " userIndicateurs"
                + " JOIN userIndicateurs.taasUser AS user "
                + getUserHql(true);
        List<UserIndicateurs> users = ProfilManager.find(transaction, UserIndicateurs.class, hql);
        return users;
    }

    /**
     * Chooses between the non-truck list and the truck-account list; the truck list comes from
     * SandraHelper.getAllCamionUser, not from getUserHql.
     */
    @Override
    @Transaction
    public List<TaasUser> getAllUsers(TopiaContext transaction, boolean isCamion)
            throws TopiaException, LogicException {
        if (log.isDebugEnabled()) {
            log.info("getAllUsers");
        }
        List<TaasUser> users;
        if (!isCamion) {
            users = getAllUsers(transaction);
        } else {
            users = getAllCamionUser(transaction);
        }
        return users;
    }

    @Override
    @Transaction
    public List<TaasUser> getAllCamionUser(TopiaContext transaction)
            throws TopiaException, LogicException {
        return SandraHelper.getAllCamionUser(transaction);
    }

    /**
     * Paged users on one side of the getUserHql split, sorted through the addOrder variant that
     * takes an extra true flag; principals are loaded for each returned user.
     */
    @Override
    @Transaction
    public List<TaasUser> getUsers(TopiaContext transaction, boolean viewCamion, int startIndex,
            int pageSize, String sortCriterion, int sortDirection) throws TopiaException, LogicException {
        if (log.isDebugEnabled()) {
            log.debug("gtUsers [" + startIndex + "-" + pageSize + "]<" + sortCriterion + "-" + sortDirection + ">");
        }

        String hql = "SELECT user" + " FROM " + TaasUser.class.getName() + " user";
        hql += getUserHql(viewCamion);
        hql += SandraHelper.addOrder("user", true, sortCriterion, sortDirection);

        List<TaasUser> users = ProfilManager.findWithBounds(transaction, TaasUser.class, hql,
                startIndex, pageSize);
        for (TaasUser user : users) {
            user.getPrincipals().size();
        }

        return users;
    }

    /**
     * Splits users by the synchro principal. Truck accounts hold it, except the account whose
     * login is itself "synchro"; the other list keeps only users without it. An account with login
     * synchro that holds the principal therefore appears in neither list.
     */
    protected static String getUserHql(boolean viewCamion) {
        if (viewCamion) {
            return " WHERE user IN ("
                    + " SELECT user FROM " + TaasUser.class.getName() + " user JOIN user.principals AS principal"
                    + " WHERE principal.name = 'synchro' AND user.login != 'synchro')";
        }
        return " WHERE user NOT IN ("
                + " SELECT user2 FROM " + TaasUser.class.getName() + " user2"
                + " JOIN user2.principals AS principal WHERE"
                + " principal.name = 'synchro')";
    }

    /**
     * Counts indicators whose user belongs to the chosen side of the split.
     */
    @Override
    @Transaction
    public int getUserIndicateursCount(TopiaContext transaction, boolean viewCamion) throws TopiaException, LogicException {
        if (log.isDebugEnabled()) {
            log.debug("getUserIndicateursCount");
        }
        String hql = "SELECT COUNT(userIndicateurs.topiaId)"
                + " FROM " + UserIndicateurs.class.getName() + " userIndicateurs"
                + " WHERE userIndicateurs.taasUser IN ("
                + "SELECT user FROM " + TaasUser.class.getName() + " user";
        hql += getUserIndicateurHql(viewCamion);
        hql += ")";
        return ProfilManager.count(transaction, UserIndicateurs.class, hql);
    }

    /**
     * Paged indicators. The user filter sits inside an IN subquery, which is closed before the
     * sort clause is appended.
     */
    @Override
    @Transaction
    public List<UserIndicateurs> getUserIndicateurs(TopiaContext transaction, boolean viewCamion, int startIndex,
            int pageSize, String sortCriterion, int sortDirection) throws TopiaException, LogicException {
        if (log.isDebugEnabled()) {
            log.debug("gtUsersIndicator [" + startIndex + "-" + pageSize + "]<" + sortCriterion + "-" + sortDirection + ">");
        }

        String hql = "SELECT userIndicateurs"
                + " FROM " + UserIndicateurs.class.getName() + " userIndicateurs"
                + " WHERE userIndicateurs.taasUser IN ("
                + "SELECT user FROM " + TaasUser.class.getName() + " user";
        hql += getUserIndicateurHql(viewCamion);
        hql += ")";
        // Sorting on these four keys uses the TaasUser of the indicators; any other key uses the
        // userIndicateurs alias. The ORDER BY follows the IN subquery, so it sorts the page.
        if ("login".equals(sortCriterion) || "email".equals(sortCriterion)
                || "lastConnectionDate".equals(sortCriterion)
                || "link".equals(sortCriterion)) {
            hql += SandraHelper.addOrder("userIndicateurs.taasUser", true, sortCriterion, sortDirection);
        } else {
            hql += SandraHelper.addOrder("userIndicateurs", true, sortCriterion, sortDirection);
        }

        List<UserIndicateurs> users = ProfilManager.findWithBounds(transaction, UserIndicateurs.class, hql,
                startIndex, pageSize);

        return users;
    }

    /**
     * Returns the same text as getUserHql, so indicator lists and user lists split accounts alike
     * as long as both strings stay equal.
     */
    protected static String getUserIndicateurHql(boolean viewCamion) {
        if (viewCamion) {
            return " WHERE user IN ("
                    + " SELECT user FROM " + TaasUser.class.getName() + " user JOIN user.principals AS principal"
                    + " WHERE principal.name = 'synchro' AND user.login != 'synchro')";
        }
        return " WHERE user NOT IN ("
                + " SELECT user2 FROM " + TaasUser.class.getName() + " user2"
                + " JOIN user2.principals AS principal WHERE"
                + " principal.name = 'synchro')";
    }

    /**
     * Loads one user by topiaId through findUnique and loads its principals before returning.
     */
    @Override
    @Transaction
    public TaasUser getUser(TopiaContext transaction, String topiaId)
            throws TopiaException, LogicException {
        if (log.isDebugEnabled()) {
            log.debug("getUser " + topiaId);
        }

        String query = "SELECT user" + " FROM " + TaasUser.class.getName()
                + " user WHERE user.topiaId = :topiaId";
        TaasUser user = ProfilManager.findUnique(
                "error.service.user.unfound",
                transaction, TaasUser.class, query, "topiaId", topiaId);
        user.getPrincipals().size();
        return user;
    }

    /**
     * Accepts either a user topiaId or a UserIndicateurs topiaId. When getUser fails with a
     * LogicException, the id is retried as an indicators id and that record's user is returned. If
     * both lookups fail, the second LogicException reaches the caller.
     */
    @Override
    @Transaction
    public TaasUser getSafeUser(TopiaContext transaction, String topiaId)
            throws TopiaException, LogicException {
        TaasUser user;
        try {
            user = getUser(transaction, topiaId);
        } catch (LogicException eee) {
            UserIndicateurs userIndicateurs = getUserIndicateurs(transaction, topiaId);
            user = userIndicateurs.getTaasUser();
        }
        return user;
    }

    @Override
    @Transaction
    public UserIndicateurs getUserIndicateurs(TopiaContext transaction, String topiaId)
            throws TopiaException, LogicException {
        if (log.isDebugEnabled()) {
            log.debug("getUser " + topiaId);
        }
        String query = "SELECT userIndicateurs"
                + " FROM " + UserIndicateurs.class.getName() + " userIndicateurs"
                + " WHERE userIndicateurs.topiaId = :topiaId";
        UserIndicateurs user = ProfilManager.findUnique(
                "error.service.user.unfound",
                transaction, UserIndicateurs.class, query, "topiaId", topiaId);
        return user;
    }

    /**
     * Returns the caller as held by SecurityHelper, without reloading it through a transaction.
     */
    @Override
    public TaasUser getUser() throws TopiaException {
        return SecurityHelper.getUser();
    }

    /**
     * Login of the caller, or "not found" when there is none; saveEleveur and saveInfoAccess pass
     * it as the author of their notifications.
     */
    @Override
    protected String getUserLogin() throws TopiaException {
        String login = "not found";
        TaasUser user = getUser();
        if (user != null) {
            login = user.getLogin();
        }
        return login;
    }

    /**
     * Creates or updates a user and its principals. A new user needs a login not used as a
     * principal name and an unused email; it gets a random password, mailed in clear and stored
     * hashed, and a personal principal named after the login carrying an authorization on the
     * user's own topiaId with actions 4. An update renames the personal principal when the login
     * changed. Then the "web" and profile admin principals are added or removed by the flags, and
     * indicators are created if missing.
     */
    @Override
    @Transaction
    public TaasUser saveUser(TopiaContext transaction, TaasUser user,
            boolean isWeb, boolean isAdmin, String profil) throws TopiaException, LogicException {
        TaasUserDAO userDAO = TopiaSecurityDAOHelper.getTaasUserDAO(transaction);
        TaasPrincipalDAO principalDAO = TopiaSecurityDAOHelper.getTaasPrincipalDAO(transaction);
        TaasAuthorizationDAO authorizationDAO = TopiaSecurityDAOHelper.getTaasAuthorizationDAO(transaction);

        String topiaId = user.getTopiaId();
        String login = user.getLogin();
        String email = user.getEmail();
        TaasUser user2;

        if (topiaId == null || "".equals(topiaId)) {
            // The login is checked against principal names rather than user logins, since each
            // user owns a principal named after its login.
            if (principalDAO.findByName(login) != null
                    || userDAO.findByEmail(email) != null) {
                // on vérifie que le login et l'adresse mail
                // ne sont pas déjà utilisés
                throw new LogicException("error.service.user.already.exists");
            }
            // The new user's topiaId is read now, because the personal authorization below points
            // at it.
            user2 = userDAO.create();
            topiaId = user2.getTopiaId();
            // Seven characters, letters and digits only, drawn with a SecureRandom; the plain text
            // exists only in the mail below.
            String passwd = RandomStringUtils.random(7, 0, 0, true, true, null, new SecureRandom());
            user2.setPassword(TaasUtil.hash(passwd));
            EmailHelper.sendEmail(email,
                    "[" + ServiceHelper.getSandraUrl() + "] " + "Bienvenue sur Sandra",
                    "Votre compte a été crée." + " Votre login est : " + login
                    + ", votre mot de passe est : "
                    + passwd);

            TaasPrincipal principalUser = principalDAO.create("name", login);
            // This personal authorization is the first one on the principal. addProfilUser and
            // deleteProfilUser treat a count of exactly one as no profile yet.
            TaasAuthorization authorization = authorizationDAO.create(
                    "expression", topiaId,
                    "actions",
                    4);
            principalUser.addAuthorizations(authorization);
            user2.addPrincipals(principalUser);

        } else {
            user2 = userDAO.findByTopiaId(topiaId);
            // renomme le principal de l'utilisateur si le login a changé
            String beforeLogin = user2.getLogin();
            // The personal principal is looked up under the old login, so it is renamed before
            // user2 takes the new login below.
            if (!login.equals(beforeLogin)) {
                TaasPrincipal principalUser = principalDAO.findByName(beforeLogin);
                principalUser.setName(login);
            }
        }

        user2.setLogin(login);

        user2.setEmail(email);
        user2.setEnabled(user.getEnabled());
        user2.setLink(user.getLink());

        // test si l'utilisateur doit avoir les droits d'accès web
        TaasPrincipal principalWeb = principalDAO.findByName("web");
        // The shared "web" principal is added only when absent, so saving twice does not add it
        // twice; when isWeb is false it is removed if present.
        if (isWeb) {
            if (!user2.getPrincipals().contains(principalWeb)) {
                user2.addPrincipals(principalWeb);
            }
        } else {
            user2.getPrincipals().remove(principalWeb);
        }

        // test si l'utilisateur doit avoir les droits d'administration
        String principalAdminName = NotifierSecurityHelper.getAdminProfilValue(profil);

        // When getAdminProfilValue gives null for the profile, admin principals are left
        // unchanged, whatever isAdmin says.
        if (principalAdminName != null) {

            TaasPrincipal principalAdmin = principalDAO.findByName(principalAdminName);
            if (isAdmin) {
                if (!user2.getPrincipals().contains(principalAdmin)) {
                    user2.addPrincipals(principalAdmin);
                }
            } else {
                user2.getPrincipals().remove(principalAdmin);
            }
        }

        userDAO.update(user2);


        // si l'utilisateur n'a pas de userIndicateurs on en créer un
        SandraHelper.createUserIndicateurIfDontExist(transaction, user2);


        return user2;
    }

    /**
     * Gives a user a profile. The user's personal principal is found by login. If it holds exactly
     * one authorization, its own from saveUser, this is the first profile, and the profile-type
     * principal from SecurityHelper.getProfilName is added to the user. The authorization on the
     * profile topiaId with actions 1 is then reused or created and added to the personal
     * principal. A new user thus goes from one authorization to two, and a second profile skips
     * the type principal.
     */
    @Override
    @Transaction
    public void addProfilUser(TopiaContext transaction, String topiaIdUser,
            String topiaIdProfil) throws TopiaException, LogicException {
        TaasUserDAO userDAO = TopiaSecurityDAOHelper.getTaasUserDAO(transaction);
        TaasPrincipalDAO principalDAO = TopiaSecurityDAOHelper.getTaasPrincipalDAO(transaction);
        TaasAuthorizationDAO authorizationDAO = TopiaSecurityDAOHelper.getTaasAuthorizationDAO(transaction);
        TaasUser user = null;

        user = checkUserExists(userDAO.findByTopiaId(topiaIdUser));
        TaasPrincipal principal = principalDAO.findByName(user.getLogin());

        if (principal.getAuthorizations().size() == 1) {
            // the user has no profile yet, so we add the principal
            // of the profile type
            String principalTypeName = SecurityHelper.getProfilName(topiaIdProfil);
            TaasPrincipal principalType = principalDAO.findByName(principalTypeName);
            user.addPrincipals(principalType);
        }
        // The profile authorization is shared: every user given the same profile points at the one
        // row found by expression and actions.
        TaasAuthorization authorization = authorizationDAO.findByProperties(
                "expression",
                topiaIdProfil,
                "actions",
                1);
        if (authorization == null) {
            authorization = authorizationDAO.create("expression",
                    topiaIdProfil, "actions",
                    1);
        }
        principal.addAuthorizations(authorization);

    }

    /**
     * Takes a profile away. The authorization on that profile with actions 1 must exist, else
     * error.service.authorization.unfound. After it is removed from the personal principal the
     * transaction is committed. Then, if only the personal authorization is left, the profile-type
     * principal and the profile's admin principal are removed from the user. Because of the
     * commit, the removal stays even if the later steps fail.
     */
    @Override
    @Transaction
    public void deleteProfilUser(TopiaContext transaction, String topiaIdUser,
            String topiaIdProfil) throws TopiaException, LogicException {
        TaasUserDAO userDAO = TopiaSecurityDAOHelper.getTaasUserDAO(transaction);
        TaasPrincipalDAO principalDAO = TopiaSecurityDAOHelper.getTaasPrincipalDAO(transaction);
        TaasAuthorizationDAO authorizationDAO = TopiaSecurityDAOHelper.getTaasAuthorizationDAO(transaction);
        TaasUser user = checkUserExists(userDAO.findByTopiaId(topiaIdUser));

        TaasAuthorization authorization = authorizationDAO.findByProperties(
                "expression", topiaIdProfil,
                "actions",
                1);
        if (authorization == null) {
            throw new LogicException("error.service.authorization.unfound");
        }
        TaasPrincipal principal = principalDAO.findByName(user.getLogin());
        principal.removeAuthorizations(authorization);

        transaction.commitTransaction();

        if (principal.getAuthorizations().size() == 1) {
            // suppression des droits admin et utilisateur
            String principalTypeName = SecurityHelper.getProfilName(topiaIdProfil);
            TaasPrincipal principalType = principalDAO.findByName(principalTypeName);
            user.getPrincipals().remove(principalType);

            String principalAdminName = NotifierSecurityHelper.getAdminProfilName(topiaIdProfil);
            TaasPrincipal principalAdmin = principalDAO.findByName(principalAdminName);
            user.getPrincipals().remove(principalAdmin);

        }

    }

    /**
     * Changes the caller's own password. The user is reloaded by the caller's topiaId, and the
     * hash of the old password must equal the stored hash, else
     * error.service.user.unvalid.beforePassword. The new password is stored hashed with the same
     * TaasUtil.hash.
     */
    @Override
    @Transaction
    public void passwdUser(TopiaContext transaction, String passwdBefore,
            String passwdNew) throws TopiaException, LogicException {
        TaasUserDAO userDAO = TopiaSecurityDAOHelper.getTaasUserDAO(transaction);
        TaasUser privateCredential = SecurityHelper.getUser();

        TaasUser user = userDAO.findByTopiaId(privateCredential.getTopiaId());

        if (!user.getPassword().equals(TaasUtil.hash(passwdBefore))) {
            throw new LogicException("error.service.user.unvalid.beforePassword");
        }
        user.setPassword(TaasUtil.hash(passwdNew));

        userDAO.update(user);
    }

    /**
     * Resets a forgotten password; unlike the other transactional methods, it runs with secure =
     * false. The email must match a user, else error.service.user.unfound. A new seven-character
     * password is generated as in saveUser, stored hashed and mailed in clear to that address.
     */
    @Override
    @Transaction(secure = false)
    public void sendPasswdUser(TopiaContext transaction, String email)
            throws TopiaException, LogicException {
        TaasUserDAO userDAO = TopiaSecurityDAOHelper.getTaasUserDAO(transaction);

        TaasUser user = userDAO.findByEmail(email);
        user = checkUserExists(user);

        String passwd = RandomStringUtils.random(7, 0, 0, true, true, null, new SecureRandom());
        user.setPassword(TaasUtil.hash(passwd));

        EmailHelper.sendEmail(email,
                "[" + ServiceHelper.getSandraName() + "] " + "Nouveau mot de passe",
                "Votre nouveau mot de passe pour l'instance " + ServiceHelper.getSandraUrl() + " est : "
                + passwd);

        userDAO.update(user);
    }

    /**
     * Users holding the principal with the given name, ordered by login.
     */
    @Override
    @Transaction
    public List<TaasUser> getUsersPrincipal(TopiaContext transaction, String name)
            throws TopiaException, LogicException {
        if (log.isDebugEnabled()) {
            log.debug("getUsersByPrincipal " + name);
        }

        String query = "SELECT user" + " FROM " + TaasUser.class.getName()
                + " user JOIN user.principals AS principal"
                + " WHERE principal.name = :name"
                + " ORDER BY user.login";
        List<TaasUser> users = ProfilManager.find(transaction, TaasUser.class, query,
                "name", name);

        return users;
    }

    /**
     * Turns a null DAO result into a LogicException with error.service.user.unfound and otherwise
     * returns the user.
     */
    protected TaasUser checkUserExists(TaasUser user) throws LogicException {
        if (user == null) {
            throw new LogicException("error.service.user.unfound");
        }
        return user;
    }

    /**
     * Builds the tour search HQL after beginQuery and appends its named parameters to arguments.
     * The date range is widened to whole days and is inclusive, and only active tours match. Each
     * filter id that resolves to an entity adds one criterion; an id that resolves to nothing adds
     * none, so that filter is dropped. The planifie and termine flags choose the status condition,
     * and the LEFT JOIN on suiviTour is added only for the two conditions that read its status.
     */
    protected String createTourQuery(String beginQuery,
            TopiaContext transaction, Date dateDebut, Date dateFin,
            boolean planifie, boolean termine, String topiaIdSociete,
            String topiaIdTransporteur, String topiaIdCamion,
            String topiaIdChauffeur, List<Object> arguments) throws TopiaException {
        List<String> criteres = new ArrayList<String>();

        Societe societe = null;
        Transporteur transporteur = null;
        Camion camion = null;
        Chauffeur chauffeur = null;
        // Each filter id is resolved to an entity, so the criteria compare entities rather than
        // ids.
        if (topiaIdSociete != null) {
            SocieteDAO societeDAO = SandraDAOHelper.getSocieteDAO(transaction);
            societe = societeDAO.findByTopiaId(topiaIdSociete);
        }
        if (topiaIdTransporteur != null) {
            TransporteurDAO transporteurDAO = SandraDAOHelper.getTransporteurDAO(transaction);
            transporteur = transporteurDAO.findByTopiaId(topiaIdTransporteur);
        }
        if (topiaIdCamion != null) {
            CamionDAO camionDAO = SandraDAOHelper.getCamionDAO(transaction);
            camion = camionDAO.findByTopiaId(topiaIdCamion);
        }
        if (topiaIdChauffeur != null) {
            ChauffeurDAO chauffeurDAO = SandraDAOHelper.getChauffeurDAO(transaction);
            chauffeur = chauffeurDAO.findByTopiaId(topiaIdChauffeur);
        }

        String requete = beginQuery;

        // The dates are bound on every call; setMinTimeOfDay and setMaxTimeOfDay widen them so
        // that a one-day search covers the whole day.
        arguments.add("dateDebut");
        arguments.add(DateUtil.setMinTimeOfDay(dateDebut));
        criteres.add("tour.dateLivraison >= :dateDebut");
        arguments.add("dateFin");
        arguments.add(DateUtil.setMaxTimeOfDay(dateFin));
        criteres.add("tour.dateLivraison <= :dateFin");

        // seulement les tours actifs
        criteres.add("tour.actif = true");

        boolean useJoin = false;
        // Status choice: neither flag gives tours in progress, with a SuiviTour whose status is
        // not TERMINE; planifie alone gives tours with no SuiviTour yet; termine alone gives
        // TERMINE tours; both flags add no condition.
        if (!planifie && !termine) {
            arguments.add("statusTourTermine");
            arguments.add(StatutEnum.TERMINE.getCode());
            criteres.add("(suiviTour IS NOT NULL AND suiviTour.status != :statusTourTermine)");
            useJoin = true;
        } else if (planifie && !termine) {
            criteres.add("tour.suiviTour IS NULL");
        } else if (!planifie && termine) {
            arguments.add("statusTourTermine");
            arguments.add(StatutEnum.TERMINE.getCode());
            criteres.add("suiviTour.status = :statusTourTermine");
            useJoin = true;
        }

        if (societe != null) {
            arguments.add("societe");
            arguments.add(societe);
            criteres.add("tour.camion.societe = :societe");
        }

        if (transporteur != null) {
            arguments.add("transporteur");
            arguments.add(transporteur);
            criteres.add("tour.camion.transporteur = :transporteur");
        }

        if (camion != null) {
            arguments.add("camion");
            arguments.add(camion);
            criteres.add("tour.camion = :camion");
        }

        if (chauffeur != null) {
            arguments.add("chauffeur");
            arguments.add(chauffeur);
            criteres.add("tour.defautChauffeur = :chauffeur");
        }

        // With neither flag set the text becomes "SELECT tour FROM Tour tour LEFT JOIN
        // tour.suiviTour AS suiviTour WHERE tour.dateLivraison >= :dateDebut AND
        // tour.dateLivraison <= :dateFin AND tour.actif = true AND (suiviTour IS NOT NULL AND
        // suiviTour.status != :statusTourTermine)".
        if (!criteres.isEmpty()) {
            if (!useJoin) {
                requete += " FROM  "
                        + Tour.class.getName()
                        + " tour WHERE ";
            } else {
                requete += " FROM "
                        + Tour.class.getName()
                        + " tour LEFT JOIN tour.suiviTour AS suiviTour WHERE ";
            }
        }
        String and = "";
        for (String critere : criteres) {
            requete += and + critere;
            and = " AND ";
        }
        return requete;
    }

    /**
     * Opens the stored file of a note as a stream that the caller must close. An unknown note
     * gives error.service.note.unfound; a missing file or a name rejected by getNoteFile gives
     * error.service.file.unfound.
     */
    @Override
    @Transaction
    public InputStream getFileNote(TopiaContext transaction, String topiaId)
            throws TopiaException, LogicException {
        NoteDAO dao = SandraDAOHelper.getNoteDAO(transaction);
        Note note = dao.findByTopiaId(topiaId);
        if (note == null) {
            throw new LogicException("error.service.note.unfound");
        }

        InputStream inputStream;
        try {
            inputStream = new FileInputStream(getNoteFile(note.getNom()));
        } catch (IOException ex) {
            throw new LogicException("error.service.file.unfound", ex);
        }
        return inputStream;
    }

    /**
     * Resolves a note name to a file inside the configured notes directory. Both paths are made
     * canonical. A name whose canonical file falls outside the directory, such as "../x", or
     * resolves to the directory itself, such as ".", raises an IOException.
     */
    private File getNoteFile(String nom) throws IOException {
        String dir = SandraConfigHelper.getNoteDir(SandraConfig.getConfig()) + File.separator;
        File base = new File(dir).getCanonicalFile();
        // mkdirs creates the directory on first use; its result is ignored, and an existing
        // directory is left as is.
        base.mkdirs();
        File file = new File(dir + nom).getCanonicalFile();
        // Path.startsWith compares whole name elements, so a sibling directory whose name merely
        // begins with the notes directory name does not pass.
        if (!file.toPath().startsWith(base.toPath()) || file.equals(base)) {
            throw new IOException("Invalid note name : " + nom);
        }
        return file;
    }

    /**
     * Saves a note record and writes its content to the file named after the note. For a new note,
     * whose topiaId is empty, any existing note with that name is refused, since the stored
     * topiaId never equals the empty one. The stream is copied into the file, replacing one of the
     * same name. Only the output stream is closed here, so the caller keeps ownership of
     * inputStream. A copy failure is logged and raised as error.service.file.copy before the
     * record is updated.
     */
    @Override
    @Transaction
    public Note saveNote(TopiaContext transaction, Note note, InputStream inputStream)
            throws TopiaException, LogicException {
        NoteDAO dao = SandraDAOHelper.getNoteDAO(transaction);
        // A name already in use by another note is refused. The name also decides the file path.
        Note noteByNom = dao.findByNom(note.getNom());
        if (noteByNom != null && !noteByNom.getTopiaId().equals(note.getTopiaId())) {
            throw new LogicException("error.service.note.exist");
        }

        String topiaId = note.getTopiaId();
        Note note2;
        if (topiaId == null || "".equals(topiaId)) {
            note2 = dao.create();
            if (log.isInfoEnabled()) {
                log.info("has created note " + note2.getTopiaId());
            }
        } else {
            note2 = dao.findByTopiaId(topiaId);
            if (log.isInfoEnabled()) {
                log.info("update note " + note2.getTopiaId());
            }
        }
        note2.setNom(note.getNom());
        note2.setDescription(note.getDescription());
        note2.setContentType(note.getContentType());

        // Copy input stream to correct location
        try (OutputStream outputStream = new FileOutputStream(getNoteFile(note2.getNom()))) {
            IOUtils.copy(inputStream, outputStream);
        } catch (IOException ex) {
            log.error("error.service.file.copy", ex);
            throw new LogicException("error.service.file.copy", ex);
        }

        dao.update(note2);
        return note2;
    }

    /**
     * Attaches an existing note to a breeder; both ids must resolve, else the matching unfound key
     * is raised.
     */
    @Override
    @Transaction
    public void addNote(TopiaContext transaction, String eleveurTopiaId, String noteTopiaId)
            throws TopiaException, LogicException {
        EleveurDAO eleveurDAO = SandraDAOHelper.getEleveurDAO(transaction);
        Eleveur eleveur = eleveurDAO.findByTopiaId(eleveurTopiaId);
        if (eleveur == null) {
            throw new LogicException("error.service.eleveur.unfound");
        }
        NoteDAO noteDAO = SandraDAOHelper.getNoteDAO(transaction);
        Note note = noteDAO.findByTopiaId(noteTopiaId);
        if (note == null) {
            throw new LogicException("error.service.note.unfound");
        }
        eleveur.addNotes(note);
        eleveurDAO.update(eleveur);
    }

    /**
     * Deletes the note row first and its file second. A failed file deletion, including a name
     * that getNoteFile rejects, is only logged with the path built in name, and the row stays
     * deleted.
     */
    @Override
    @Transaction
    public void deleteNote(TopiaContext transaction, String topiaId)
            throws TopiaException, LogicException {
        NoteDAO dao = SandraDAOHelper.getNoteDAO(transaction);
        Note note = dao.findByTopiaId(topiaId);
        if (note == null) {
            throw new LogicException("error.service.note.unfound");
        }

        dao.delete(note);

        String name = SandraConfigHelper.getNoteDir(SandraConfig.getConfig())
                + File.separator + note.getNom();
        boolean deleted;
        try {
            deleted = getNoteFile(note.getNom()).delete();
        } catch (IOException ex) {
            deleted = false;
        }
        if (!deleted) {
            log.error("Cant delete note : " + name);
        }
    }

    @Override
    @Transaction
    public Note getNote(TopiaContext transaction, String topiaId)
            throws TopiaException, LogicException {
        if (log.isDebugEnabled()) {
            log.debug("getNote " + topiaId);
        }

        String query = "SELECT note" + " FROM " + Note.class.getName()
                + " note" + " WHERE note.topiaId = :topiaId";
        Note note = ProfilManager.findUnique("error.service.note.unfound",
                transaction, Note.class, query, "topiaId", topiaId);
        return note;
    }

    /**
     * All labels ordered by category then id.
     */
    @Override
    @Transaction
    public List<Label> getLabels(TopiaContext transaction) throws TopiaException,
            LogicException {
        if (log.isDebugEnabled()) {
            log.debug("getLabels");
        }
        List<Label> labels = ProfilManager.find(transaction, Label.class,
                "SELECT label"
                + " FROM " + Label.class.getName() + " label"
                + " ORDER BY label.categorie, label.id");
        return labels;
    }

    /**
     * Paged labels, defaulting to the same category-then-id order.
     */
    @Override
    @Transaction
    public List<Label> getLabels(TopiaContext transaction, int startIndex,
            int pageSize, String sortCriterion, int sortDirection) throws TopiaException, LogicException {
        if (log.isDebugEnabled()) {
            log.debug("getLabels [" + startIndex + "-" + pageSize + "]<" + sortCriterion + "-" + sortDirection + ">");
        }

        String query = "SELECT label" + " FROM " + Label.class.getName() + " label";
        // sorting
        String order;
        if (sortCriterion == null) {
            order = " ORDER BY label.categorie, label.id";
        } else {
            order = SandraHelper.addOrder("label", sortCriterion, sortDirection);
        }
        query += order;

        List<Label> labels = ProfilManager.findWithBounds(transaction, Label.class,
                query, startIndex, pageSize);
        return labels;
    }

    @Override
    @Transaction
    public Label getLabel(TopiaContext transaction, String topiaId)
            throws TopiaException, LogicException {
        if (log.isDebugEnabled()) {
            log.debug("getLabel " + topiaId);
        }
        String query = "SELECT label"
                + " FROM " + Label.class.getName() + " label"
                + " WHERE label.topiaId = :topiaId";

        Label label = ProfilManager.findUnique("error.service.label.unfound",
                transaction, Label.class, query, "topiaId", topiaId);
        return label;
    }

    /**
     * Labels are unique on the pair (id, categorie). A new label is saved from the submitted
     * object itself: it receives a fresh TopiaId and goes through dao.update with every field as
     * sent. An existing label is checked for a clash only when id or category changes, then its
     * category, id and value are copied.
     */
    @Override
    @Transaction
    public Label saveLabel(TopiaContext transaction, Label label)
            throws TopiaException, LogicException {
        LabelDAO dao = SandraDAOHelper.getLabelDAO(transaction);

        String categorie = label.getCategorie();
        String id = label.getId();
        String topiaId = label.getTopiaId();

        Label label2;
        if (topiaId == null || "".equals(topiaId)) {
            if (dao.findByNaturalId(id, categorie) != null) {
                throw new LogicException("error.service.label.already.exists");
            }
            label2 = label;
            label2.setTopiaId(TopiaId.create(Label.class));
            if (log.isInfoEnabled()) {
                log.info("has created label " + label2.getTopiaId());
            }
        } else {

            label2 = dao.findByTopiaId(topiaId);
            if (!label2.getCategorie().equals(categorie)
                    || !label2.getId().equals(id)) {
                if (dao.findByNaturalId(id, categorie) != null) {
                    throw new LogicException("error.service.label.already.exists");
                }
            }
            if (log.isInfoEnabled()) {
                log.info("update label " + label2.getTopiaId());
            }
            label2.setCategorie(categorie);
            label2.setId(id);
            label2.setValeur(label.getValeur());
        }

        dao.update(label2);
        return label2;
    }

    /**
     * Goes through getLabel, so an unknown id raises error.service.label.unfound before any
     * delete.
     */
    @Override
    @Transaction
    public void deleteLabel(TopiaContext transaction, String topiaId)
            throws TopiaException, LogicException {
        if (log.isDebugEnabled()) {
            log.debug("deleteLabel " + topiaId);
        }
        Label label = getLabel(transaction, topiaId);
        SandraDAOHelper.getLabelDAO(transaction).delete(label);
    }

    /**
     * Returns the loading settings of a factory, creating them on first use. When findUnique
     * raises a LogicException for a missing config, the catch builds one for that factory with
     * nombreHeures 25 and positionHeureActuelle 40. An unknown factory id still fails, through
     * getUsine.
     */
    @Override
    @Transaction
    public ChargementUsineConfig getChargementUsineConfigForUsine(TopiaContext transaction, String topiaId)
            throws TopiaException, LogicException {

        if (log.isDebugEnabled()) {
            log.debug("getChargementUsineConfigForUsine " + topiaId);
        }
        String query = "SELECT config" + " FROM " + ChargementUsineConfig.class.getName()
                + " config" + " WHERE config.usine.topiaId = :topiaId";
        ChargementUsineConfig config;
        try {
            config = ProfilManager.findUnique(
                    "error.service.loading.usine.unfound",
                    transaction, ChargementUsineConfig.class, query, "topiaId", topiaId);
        } catch (LogicException e) {
            Usine usine = getUsine(transaction, topiaId);
            ChargementUsineConfigDAO dao = SandraDAOHelper.getChargementUsineConfigDAO(transaction);
            config = dao.create();
            config.setUsine(usine);
            config.setNombreHeures(25);
            config.setPositionHeureActuelle(40);
            dao.update(config);
        }
        return config;
    }

    /**
     * Loads one loading configuration by its own topiaId.
     */
    @Override
    @Transaction
    public ChargementUsineConfig getChargementUsineConfig(TopiaContext transaction, String topiaId)
            throws TopiaException, LogicException {
        if (log.isDebugEnabled()) {
            log.debug("getChargementUsineConfig " + topiaId);
        }
        String query = "SELECT config" + " FROM " + ChargementUsineConfig.class.getName()
                + " config" + " WHERE config.topiaId = :topiaId";
        ChargementUsineConfig config = ProfilManager.findUnique(
                "error.service.label.unfound",
                transaction, ChargementUsineConfig.class, query, "topiaId", topiaId);
        return config;
    }


    /**
     * Creates or loads a configuration, attaches the stored factory of the submitted one, and
     * copies the hour count, current-hour position and the three time settings.
     */
    @Override
    @Transaction
    public ChargementUsineConfig saveChargementUsineConfig(TopiaContext transaction,
            ChargementUsineConfig chargementUsineConfig)
            throws TopiaException, LogicException {
        if (log.isDebugEnabled()) {
            log.debug("saveChargementUsineConfig " + chargementUsineConfig.getTopiaId());
        }
        ChargementUsineConfigDAO dao = SandraDAOHelper.getChargementUsineConfigDAO(transaction);

        String topiaId = chargementUsineConfig.getTopiaId();
        ChargementUsineConfig chargementUsineConfig2;
        if (topiaId == null || "".equals(topiaId)) {
            chargementUsineConfig2 = dao.create();
        } else {
            chargementUsineConfig2 = dao.findByTopiaId(topiaId);
        }
        Usine usine = getUsine(transaction, chargementUsineConfig.getUsine().getTopiaId());
        chargementUsineConfig2.setUsine(usine);
        chargementUsineConfig2.setNombreHeures(chargementUsineConfig.getNombreHeures());
        chargementUsineConfig2.setPositionHeureActuelle(chargementUsineConfig.getPositionHeureActuelle());
        chargementUsineConfig2.setTempFixeParTournee(chargementUsineConfig.getTempFixeParTournee());
        chargementUsineConfig2.setTempFixeParLigneProduit(chargementUsineConfig.getTempFixeParLigneProduit());
        chargementUsineConfig2.setTempVariableParQuantite(chargementUsineConfig.getTempVariableParQuantite());
        dao.update(chargementUsineConfig2);
        return chargementUsineConfig2;
    }

    /**
     * Updates an existing breeder and its access record from a submitted copy. The change
     * notification goes out before any field is copied, so serviceCommon sees stored and submitted
     * values side by side. Breeder contact fields and comment are copied, the company is replaced
     * by the stored one when found, and the access record receives the submitted state, GPS,
     * level, name, risks, trace and type.
     */
    @Override
    @Transaction
    public Eleveur saveEleveur(TopiaContext transaction, Eleveur breeder)
            throws TopiaException, LogicException {
        if (log.isDebugEnabled()) {
            log.debug("saveEleveur " + breeder.getTopiaId());
        }

        EleveurDAO eleveurDAO = SandraDAOHelper.getEleveurDAO(transaction);
        InfoAccessDAO infoAccessDAO = SandraDAOHelper.getInfoAccessDAO(transaction);
        SocieteDAO societeDAO = SandraDAOHelper.getSocieteDAO(transaction);

        String breederTopiaId = breeder.getTopiaId();
        InfoAccess infoAccess = breeder.getAccesEleveur();
        // The submitted breeder must carry an access record; its topiaId is read here without a
        // null check.
        String accessEleveurTopiaId = breeder.getAccesEleveur().getTopiaId();

        Eleveur breederOld = eleveurDAO.findByTopiaId(breederTopiaId);
        InfoAccess infoAccessOld = infoAccessDAO.findByTopiaId(accessEleveurTopiaId);
        // note: ce cas ne devrait jamais se produire
        // si jamais c'est le cas, l'erreur sera mis dans les logs
        if (infoAccessOld == null) {
            log.error("acces eleveur is null !!!!!");
            // The replacement access starts active with level -1 and type 0, and is attached to
            // the stored breeder before the fields below overwrite it.
            infoAccessOld = infoAccessDAO.create();
            infoAccessOld.setNiveauSecurite(-1);
            infoAccessOld.setEtat(InfoAccessEtat.INFOACCESS_ACTIF);
            infoAccessOld.setType(0);
            breederOld.setAccesEleveur(infoAccessOld);
        }

        // notification
        serviceCommon.notifyChangedBreeder(transaction, "updateWebBreeder", getUserLogin(), breederOld, breeder, infoAccessOld, infoAccess);

        //update breeder
        breederOld.setRaisonSociale(breeder.getRaisonSociale());
        breederOld.setAdresse(breeder.getAdresse());
        breederOld.setCodeINSEE(breeder.getCodeINSEE());
        breederOld.setCodePostal(breeder.getCodePostal());
        breederOld.setContrainteHoraire(breeder.getContrainteHoraire());
        breederOld.setMobile(breeder.getMobile());
        breederOld.setEmail(breeder.getEmail());
        breederOld.setTelephone(breeder.getTelephone());
        breederOld.setVille(breeder.getVille());
        breederOld.setCommentaire(breeder.getCommentaire());
        // Societe
        Societe societe = societeDAO.findByTopiaId(breeder.getSociete().getTopiaId());
        // An unknown company id keeps the stored company and is only logged.
        if (societe != null) {
            breederOld.setSociete(societe);
        } else {
            log.error("societe is null !!!!!");
        }

        //update access breeder
        infoAccessOld.addAllRisques(infoAccess.getRisques());
        // Risks are first added to the stored collection, then setRisques below sets the
        // collection to the submitted one; the other access fields are copied as sent.
        infoAccessOld.setAccesSilo(infoAccess.getAccesSilo());
        infoAccessOld.setCommentaireSecurite(infoAccess.getCommentaireSecurite());
        infoAccessOld.setEtat(infoAccess.getEtat());
        infoAccessOld.setGps(infoAccess.getGps());
        infoAccessOld.setModeChargement(infoAccess.getModeChargement());
        infoAccessOld.setNiveauSecurite(infoAccess.getNiveauSecurite());
        infoAccessOld.setNomAcces(infoAccess.getNomAcces());
        infoAccessOld.setRisques(infoAccess.getRisques());
        infoAccessOld.setTrace(infoAccess.getTrace());
        infoAccessOld.setType(infoAccess.getType());
        infoAccessDAO.update(infoAccessOld);

        eleveurDAO.update(breederOld);
        return breederOld;
    }

    /**
     * Returns the DAO result directly, without the not-found LogicException that the
     * findUnique-based getters raise.
     */
    @Override
    @Transaction
    public InfoAccess getInfoAccess(TopiaContext transaction, String topiaId)
            throws TopiaException, LogicException {
        if (log.isDebugEnabled()) {
            log.debug("getAccesSilo " + topiaId);
        }

        InfoAccessDAO infoAccessDAO = SandraDAOHelper.getInfoAccessDAO(transaction);
        InfoAccess infoAccess = infoAccessDAO.findByTopiaId(topiaId);
        return infoAccess;
    }

    /**
     * Returns the breeder owning an access record; the record must exist, since its getter is
     * called directly.
     */
    @Override
    @Transaction
    public Eleveur findEleveurByAccesSilo(TopiaContext transaction, String infoAccessTopiaId)
            throws TopiaException, LogicException {
        if (log.isInfoEnabled()) {
            log.info("findEleveurByAccesSilo " + infoAccessTopiaId);
        }

        InfoAccessDAO infoAccessDAO = SandraDAOHelper.getInfoAccessDAO(transaction);
        InfoAccess silo = infoAccessDAO.findByTopiaId(infoAccessTopiaId);
        Eleveur breeder = silo.getEleveur();
        return breeder;
    }

    /**
     * Updates an existing access record. The stored GPS point is deleted, and a new point is
     * created from the submitted one only while the stored state is ACTIF, so a locked record
     * loses its point without getting a new one. The notification receives the old coordinates,
     * (0,0) when there was no point, before the submitted fields are copied. The state itself is
     * not copied here and only changes through lockOrUnlockInfoAccess.
     */
    @Override
    @Transaction
    public InfoAccess saveInfoAccess(TopiaContext transaction, InfoAccess infoAccess, String breederTopiaID)
            throws TopiaException, LogicException {
        if (log.isDebugEnabled()) {
            log.debug("saveInfoAccess " + infoAccess.getTopiaId());
        }
        InfoAccessDAO dao = SandraDAOHelper.getInfoAccessDAO(transaction);
        String topiaId = infoAccess.getTopiaId();
        InfoAccess infoAccess2 = dao.findByTopiaId(topiaId);

        PointGPS oldGPS = null;
        Point newGPS = infoAccess.getGps().getPoint();
        if (infoAccess2.getGps() != null) {
            // remove the point GPS
            oldGPS = infoAccess2.getGps();
            PointGPS pointGPS = infoAccess2.getGps();
            SandraDAOHelper.getPointGPSDAO(transaction).delete(pointGPS);
        }
        if (infoAccess2.getEtat() == InfoAccessEtat.INFOACCESS_ACTIF) {
            PointGPSDAO pointGPSDAO = SandraDAOHelper.getPointGPSDAO(transaction);
            PointGPS pointGPS = pointGPSDAO.create(
                    "point", newGPS);

            infoAccess2.setGps(pointGPS);
        }

        // notification
        serviceCommon.notifyChangedInfoAccess(transaction, "updateWebAccesSilo",
                getUserLogin(), breederTopiaID, infoAccess2, infoAccess,
                (oldGPS == null ? 0d : oldGPS.getPoint().getX()),
                (oldGPS == null ? 0d : oldGPS.getPoint().getY()));

        infoAccess2.setAccesSilo(infoAccess.getAccesSilo());
        infoAccess2.setCommentaireSecurite(infoAccess.getCommentaireSecurite());
        infoAccess2.setModeChargement(infoAccess.getModeChargement());
        infoAccess2.setNiveauSecurite(infoAccess.getNiveauSecurite());

        infoAccess2.setRisques(infoAccess.getRisques());

        infoAccess2.setTrace(infoAccess.getTrace());
        infoAccess2.setType(infoAccess.getType());

        dao.update(infoAccess2);

        return infoAccess2;
    }

    /**
     * Delegates to InjectorEleveurDuplicated.deleteAccesSilo with the current transaction.
     */
    @Override
    @Transaction
    public void deleteAccesSilo(TopiaContext transaction, String infoAccessTopiaId)
            throws TopiaException, LogicException {
        if (log.isDebugEnabled()) {
            log.debug("deleteAccesSilo " + infoAccessTopiaId);
        }
        InjectorEleveurDuplicated.deleteAccesSilo(transaction, infoAccessTopiaId);
    }

    /**
     * Toggles the lock of an access record: ACTIF becomes VERROU, and any other state becomes
     * ACTIF. On unlock, each user recorded by requestToUnlockInfoAcces with a non-blank email gets
     * a mail, then the list is emptied.
     */
    @Override
    @Transaction
    public void lockOrUnlockInfoAccess(TopiaContext transaction, String infoAccessTopiaId)
            throws TopiaException, LogicException {
        if (log.isDebugEnabled()) {
            log.debug("lockOrUnlockInfoAccess " + infoAccessTopiaId);
        }
        InfoAccessDAO dao = SandraDAOHelper.getInfoAccessDAO(transaction);
        InfoAccess infoAccess = dao.findByTopiaId(infoAccessTopiaId);
        if (infoAccess.getEtat() == InfoAccessEtat.INFOACCESS_ACTIF) {
            infoAccess.setEtat(InfoAccessEtat.INFOACCESS_VERROU);
        } else {
            infoAccess.setEtat(InfoAccessEtat.INFOACCESS_ACTIF);
            Collection<TaasUser> users = infoAccess.getUsersVerrouillage();
            if (users != null && !users.isEmpty()) {
                for (TaasUser user : users) {
                    String email = user.getEmail();
                    if (!StringUtils.isEmpty(email)) {
                        Eleveur eleveur = infoAccess.getEleveur();
                        // Unlike the breeder GPS mail, the postal-code prefix is appended without
                        // brackets, so "35000" adds "35"; a code shorter than two characters makes
                        // substring throw.
                        String eleveurLbl = eleveur.getRaisonSociale() +
                                eleveur.getVille() +
                                eleveur.getCodePostal().substring(0, 2);
                        String siloLbl = infoAccess.getNomAcces();
                        String siloUrl = ServiceHelper.getSandraUrl() + "/appli/breeder/infoAccess/view.do?topiaId="
                                + infoAccess.getTopiaId().replace("#", "%23");
                        EmailHelper.sendEmail(
                                email,
                                "[" + ServiceHelper.getSandraUrl() + "] " + "Le GPS du silo '" + siloLbl + "'de l'éleveur '" + eleveurLbl + "' est déverrouillé.",
                                "Le GPS du silo '" + siloLbl + "' de l'éleveur '" + eleveurLbl
                                + "' est déverrouillé : " + siloUrl);
                    }
                }
                infoAccess.clearUsersVerrouillage();
            }
        }
        dao.update(infoAccess);
    }

    /**
     * Deletes access records that repeat a name within one breeder. The first record seen with a
     * non-blank name becomes the reference for that exact name, and a later record with the same
     * name is deleted only when both belong to the same breeder. With X and Y named N for breeder
     * B1 and Z named N for B2, in that order, Y is deleted and Z kept. Deleted records never
     * become references, and the order is that of dao.findAll.
     */
    @Override
    @Transaction
    public void findAndDeleteDuplicateInfoAccess(TopiaContext transaction)
            throws TopiaException, LogicException {
        if (log.isDebugEnabled()) {
            log.debug("findAndDeleteDuplicateInfoAccess");
        }
        InfoAccessDAO dao = SandraDAOHelper.getInfoAccessDAO(transaction);

        int cnt = 0;
        List<InfoAccess> infoAccessList = dao.findAll();
        // The map key is the exact name, so names differing in case or surrounding spaces are not
        // treated as duplicates.
        Map<String, InfoAccess> infoAccessNames = new HashMap<String, InfoAccess>();
        for (InfoAccess infoAccess : infoAccessList) {
            InfoAccess cached = infoAccessNames.get(infoAccess.getNomAcces());
            if (cached != null) {
                Eleveur cachedEleveur = this.findEleveurByAccesSilo(transaction, cached.getTopiaId());
                Eleveur eleveur = this.findEleveurByAccesSilo(transaction, infoAccess.getTopiaId());
                if (cachedEleveur != null && eleveur != null &&
                        cachedEleveur.getTopiaId().equals(eleveur.getTopiaId())) {
                    dao.delete(infoAccess);
                    cnt++;
                }
            } else {
                String name = infoAccess.getNomAcces();
                // Blank or null names never enter the map, and a null-named record finds no
                // reference, so such records are never deleted.
                if (name != null && !name.trim().isEmpty()) {
                    infoAccessNames.put(name, infoAccess);
                }
            }
        }

        if (log.isDebugEnabled()) {
            log.debug("All duplicate info access are deleted, found : " + cnt);
        }
    }

    /**
     * Returns the tracking record of a product line as found by the DAO, logging its id or "null".
     */
    @Override
    @Transaction
    public SuiviLigneProduit getSuiviProduit(TopiaContext transaction, LigneProduit product)
            throws TopiaException {
        if (log.isDebugEnabled()) {
            log.debug("getSuiviProduit : " + product.getTopiaId());
        }

        SuiviLigneProduitDAO suiviLigneProduitDAO = SandraDAOHelper.getSuiviLigneProduitDAO(transaction);
        SuiviLigneProduit suiviProduit = suiviLigneProduitDAO.findByLigneProduit(product);
        if (log.isDebugEnabled()) {
            log.debug("getSuiviProduit : " + (suiviProduit == null ? "null" : suiviProduit.getTopiaId()));
        }
        return suiviProduit;
    }

    /**
     * Creates or updates a security action and can mail it. A new action gets the current date and
     * the caller's login as creator. The breeder must exist, while the silo may be absent. When
     * emails is not null, the notifActionSecurite template receives the action, the ACT label map
     * and, if history is set and a silo is given, that silo's other actions by date.
     */
    @Override
    @Transaction
    public ActionSecurite saveActionSecurite(TopiaContext transaction, ActionSecurite action,
            String eleveurId, String siloId, String emails, boolean history)
            throws TopiaException {
        if (log.isDebugEnabled()) {
            log.debug("saveActionSecurite : " + action.getTopiaId() + " for eleveur " + eleveurId + " and silo " + siloId);
        }
        ActionSecuriteDAO actionDAO = SandraDAOHelper.getActionSecuriteDAO(transaction);
        EleveurDAO eleveurDAO = SandraDAOHelper.getEleveurDAO(transaction);
        InfoAccessDAO infoAccessDAO = SandraDAOHelper.getInfoAccessDAO(transaction);

        ActionSecurite actionRestored;
        String topiaId = action.getTopiaId();
        if (topiaId == null || "".equals(topiaId)) {
            actionRestored = actionDAO.create();
            actionRestored.setDateCreation(new Date());
            actionRestored.setUserCreation(this.getRestoredUser(transaction).getLogin());
        } else {
            actionRestored = actionDAO.findByTopiaId(topiaId);
        }

        actionRestored.setDateAction(action.getDateAction());
        actionRestored.setCommentaire(action.getCommentaire());
        actionRestored.setType(action.getType());

        // eleveur
        Eleveur eleveur = eleveurDAO.findByTopiaId(eleveurId);
        actionRestored.setEleveur(eleveur);
        // silo
        // peut ne pas avoir été sélectionner
        InfoAccess silo = infoAccessDAO.findByTopiaId(siloId);
        actionRestored.setInfoAccess(silo);

        // le niveau de l'action est celui du silo s'il existe, sinon celui de l'eleveur
        int niveauSecurite;
        // A silo that is not found leaves silo null, and the breeder's global level is used
        // instead of the silo's.
        if (silo != null) {
            niveauSecurite = silo.getNiveauSecurite();
        } else {
            niveauSecurite = eleveur.getGloabalNiveauSecurite();
        }
        actionRestored.setNiveauSecurite(niveauSecurite);
        eleveur.addActionSecurite(actionRestored);

        actionRestored = actionDAO.update(actionRestored);
        eleveurDAO.update(eleveur);

        // envoi du mail
        if (emails != null) {
            // The pattern splits on a comma, a semicolon, or a newline optionally preceded by a
            // carriage return, so "first,second;third" gives three recipients and both line-break
            // styles separate entries.
            String[] to = emails.split(",|;|(\r)?\n");
            List<String> pjs = new ArrayList<String>(0);
            Map<String, Object> context = new HashMap<String, Object>();
            context.put("action", actionRestored);

            // recupération de l'historique de cette action
            if (history && silo != null) {
                // Previous actions are the other actions of the same silo, ordered by action date;
                // the act != :action test excludes the action just saved.
                String query = "SELECT act" + " FROM " + ActionSecurite.class.getName() + " act "
                        + " WHERE act.infoAccess = :silo"
                        + " AND act != :action"
                        + " AND act.infoAccess IS NOT NULL"
                        + " ORDER BY act.dateAction";
                List<ActionSecurite> actions = (List<ActionSecurite>) transaction.findAll(query,
                        "action", actionRestored, "silo", silo);
                context.put("previousActions", actions);
            }
            // Action-type labels of category ACT are passed under the key types, as a map from
            // label id to label value.
            Map<String, String> types = new HashMap<String, String>();
            context.put("types", types);
            LabelDAO labelDAO = SandraDAOHelper.getLabelDAO(transaction);
            List<Label> labels = labelDAO.findAllByCategorie("ACT");
            for (Label label : labels) {

                String id = label.getId();
                String valeur = label.getValeur();
                types.put(id, valeur);
            }
            // envoi effectif du mail
            EmailHelper.sendEmailFromTemplate("notifActionSecurite", context, to, pjs);
        }

        return actionRestored;
    }

    /**
     * Detaches the action from its breeder and saves the breeder before deleting the action row.
     */
    @Override
    @Transaction
    public void deleteActionSecurite(TopiaContext transaction, String topiaId)
            throws TopiaException, LogicException {
        if (log.isDebugEnabled()) {
            log.debug("deleteActionSecurite : " + topiaId);
        }

        ActionSecuriteDAO dao = SandraDAOHelper.getActionSecuriteDAO(transaction);
        EleveurDAO eleveurDAO = SandraDAOHelper.getEleveurDAO(transaction);
        ActionSecurite action = dao.findByTopiaId(topiaId);
        if (action == null) {
            throw new LogicException("error.service.action.unfound");
        }

        Eleveur eleveur = action.getEleveur();
        eleveur.removeActionSecurite(action);
        eleveurDAO.update(eleveur);

        dao.delete(action);
    }

    /**
     * Loads an action directly through the DAO, raising error.service.action.unfound when it is
     * absent.
     */
    @Override
    @Transaction
    public ActionSecurite getActionSecurite(TopiaContext transaction, String topiaId)
            throws TopiaException, LogicException {
        if (log.isDebugEnabled()) {
            log.debug("getActionSecurite : " + topiaId);
        }
        ActionSecuriteDAO dao = SandraDAOHelper.getActionSecuriteDAO(transaction);
        ActionSecurite action = dao.findByTopiaId(topiaId);
        if (action == null) {
            throw new LogicException("error.service.action.unfound");
        }
        return action;
    }

    /**
     * The user's link field holds a company topiaId, as set by saveCamion and
     * createMissingPrincipalsForCamions; no matching company gives error.service.societe.unfound.
     */
    @Override
    @Transaction
    public Societe getUserSociete(TopiaContext transaction, TaasUser user)
            throws TopiaException, LogicException {
        if (log.isDebugEnabled()) {
            log.debug("getUserSociete : " + user);
        }
        SocieteDAO dao = SandraDAOHelper.getSocieteDAO(transaction);
        Societe societe = dao.findByTopiaId(user.getLink());
        if (societe == null) {
            throw new LogicException("error.service.societe.unfound");
        }
        return societe;
    }

    /**
     * Adds the caller to the breeder access's usersVerrouillage list, which lockEleveurGPS reads
     * on unlock to send its mails, then sends a requestUnlockGPS event with instance name, URL,
     * caller login and breeder id.
     */
    @Override
    @Transaction
    public void requestToUnlockBreeder(TopiaContext transaction, String topiaId)
            throws TopiaException, LogicException {
        if (log.isDebugEnabled()) {
            log.debug("requestToUnlockBreeder : " + topiaId);
        }
        TaasUser user = this.getUser();
        EleveurDAO eleveurDAO = SandraDAOHelper.getEleveurDAO(transaction);
        InfoAccessDAO infoAccessDAO = SandraDAOHelper.getInfoAccessDAO(transaction);
        Eleveur eleveur = eleveurDAO.findByTopiaId(topiaId);
        InfoAccess accesEleveur = eleveur.getAccesEleveur();
        accesEleveur.addUsersVerrouillage(user);
        infoAccessDAO.update(accesEleveur);
        serviceNotifier.notifyEvent("requestUnlockGPS",
                ServiceHelper.getSandraName(),
                ServiceHelper.getSandraUrl(),
                user.getLogin(),
                topiaId);
    }

    /**
     * Same request for one silo; lockOrUnlockInfoAccess reads this list. The event carries the
     * URL, caller login, breeder id and silo id, without the instance name.
     */
    @Override
    @Transaction
    public void requestToUnlockInfoAcces(TopiaContext transaction, Eleveur eleveur, String topiaId)
            throws TopiaException, LogicException {
        if (log.isDebugEnabled()) {
            log.debug("requestToUnlockBreeder : eleveur[" + eleveur.getTopiaId() + "] silo[" + topiaId + "]");
        }
        TaasUser user = this.getUser();
        InfoAccessDAO infoAccessDAO = SandraDAOHelper.getInfoAccessDAO(transaction);
        InfoAccess silo = infoAccessDAO.findByTopiaId(topiaId);
        silo.addUsersVerrouillage(user);
        infoAccessDAO.update(silo);
        serviceNotifier.notifyEvent("requestUnlockInfoAccess",
                ServiceHelper.getSandraUrl(),
                user.getLogin(),
                eleveur.getTopiaId(),
                topiaId);
    }

    /**
     * Wraps the transaction in a new ManagerInjector and delegates, passing eleveurId before
     * eleveurDuplicatedId together with a fixed true flag.
     */
    @Override
    @Transaction
    public Eleveur registerBreederAsDuplicated(TopiaContext transaction, String eleveurDuplicatedId, String eleveurId)
            throws TopiaException, LogicException {
        ManagerInjector managerInjector = new ManagerInjector();
        managerInjector.setTransaction(transaction);
        Eleveur eleveur = InjectorEleveurDuplicated.registerBreederAsDuplicated(managerInjector, eleveurId, eleveurDuplicatedId, true);
        return eleveur;
    }

    /**
     * Exports likely duplicate breeders as semicolon-separated text: a header line, then one line
     * per row. The native query reads a relation named copied with topiaid, ville, name1 and name2
     * columns, which must exist when it runs. It pairs two of its rows in the same town when any
     * name of one is within Levenshtein distance 1 of a name of the other. Each row shows the
     * breeder with company code, phone numbers, GPS state and silo count, then the candidate's
     * company code, code, name and address.
     */
    @Override
    @Transaction
    public String searchBreederAsDuplicated(TopiaContext transaction)
            throws TopiaException, IOException {
        String export = "ville;code postal;code société;code éleveur;raison sociale;adresse;téléphone;mobile;état GPS;nombre de silos;code;raison sociale;adresse\n";
        Session hibernate = ((TopiaContextImpl) transaction).getHibernate();
        // A locked GPS is detected by the value 2147483647, the Integer.MAX_VALUE that
        // lockEleveurGPS sets. regexp_replace with the g flag removes every dot, space and hyphen,
        // so "12.34 56-78" becomes "12345678". Each matching pair appears twice, once from each
        // side, since the query only requires the two topiaids to differ.
        SQLQuery query = hibernate.createSQLQuery("SELECT \n"
                + "e.ville as eVille,\n"
                + "e.codePostal as eCodePostal,\n"
                + "se.code as esCode,\n"
                + "e.code as eCode,\n"
                + "e.raisonSociale as eRaisonSociale,\n"
                + "e.adresse as eAdresse,\n"
                + "regexp_replace(e.telephone, '[. -]' ,'', 'g') as eTelephone,\n"
                + "regexp_replace(e.mobile, '[. -]' ,'', 'g') as eMobile,\n"
                + "CASE WHEN e.nbTomTomGPSModif=2147483647 THEN 'Verrouillé'\n"
                + "    WHEN e.tomtomGPS IS NULL THEN 'Non-renseigné'\n"
                + "    ELSE 'Renseigné'\n"
                + "END as eGps,\n"
                + "count(i.topiaid) as eNbSilos,\n"
                + "sc.code as scCode,\n"
                + "c.code as cCode,\n"
                + "c.raisonSociale as cRaisonSociale,\n"
                + "c.adresse as cAdresse\n"
                + "FROM copied e1, copied e2, sandra.Eleveur e LEFT OUTER JOIN sandra.infoaccess i ON (i.eleveur = e.topiaid), sandra.Eleveur c, sandra.Societe se, sandra.Societe sc\n"
                + "WHERE e1.topiaid<>e2.topiaid \n"
                + "AND e1.ville=e2.ville \n"
                + "AND e1.topiaid = e.topiaid\n"
                + "AND e2.topiaid = c.topiaid\n"
                + "AND e.societe = se.topiaid\n"
                + "AND c.societe = sc.topiaid\n"
                + "AND (levenshtein(e1.name1, e2.name1) < 2 OR levenshtein(e1.name1, e2.name2) < 2 OR levenshtein(e1.name2, e2.name1) < 2 OR levenshtein(e1.name2, e2.name2) < 2) \n"
                + "GROUP BY e.ville,\n"
                + "e.codePostal,\n"
                + "se.code,\n"
                + "e.code,\n"
                + "e.raisonSociale,\n"
                + "e.adresse,\n"
                + "e.telephone,\n"
                + "e.mobile,\n"
                + "e.nbTomTomGPSModif,\n"
                + "e.tomtomGPS,\n"
                + "sc.code,\n"
                + "c.code,\n"
                + "c.raisonSociale,\n"
                + "c.adresse\n"
                + "ORDER BY e.ville;");
        List<Object[]> result = query.list();
        for (Object[] line : result) {
            // StringUtils.join renders null columns as empty strings, so a breeder without a
            // mobile number leaves an empty field between two semicolons.
            export += StringUtils.join(line, ";") + "\n";
        }
        return export;
    }
}
