/*
 * Declares the remote EJB contract bound under "ServiceWebImpl/remote". It covers maintenance
 * routines, filtered and paged queries, and get/save operations on the stored entities. Most
 * methods take a TopiaContext as their first argument and declare both TopiaException and
 * LogicException. The exceptions are resetAllUserIndicateurs, sendStatNotification and getUser(),
 * which take no context. The paged queries come in pairs with count methods that share the same
 * filter arguments.
 */
package com.zalnevo.sandra.services;

import com.zalnevo.sandra.entities.ActionSecurite;
import com.zalnevo.sandra.entities.Camion;
import com.zalnevo.sandra.entities.ChargementUsineConfig;
import com.zalnevo.sandra.entities.Chauffeur;
import com.zalnevo.sandra.entities.Eleveur;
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
import com.zalnevo.sandra.entities.trace.SuiviEtape;
import com.zalnevo.sandra.entities.trace.SuiviLigneProduit;
import com.zalnevo.sandra.services.ejb3.Transaction;
import com.vividsolutions.jts.geom.Point;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.List;

import javax.ejb.Remote;

import org.apache.commons.lang3.tuple.Pair;
import org.jboss.ejb3.annotation.RemoteBinding;
import org.melravel.topia.TopiaContext;
import org.melravel.topia.TopiaException;
import org.melravel.topia.taas.entities.TaasUser;

@Remote
@RemoteBinding(jndiBinding="ServiceWebImpl/remote")
public interface ServiceWeb {

    /**
     * The five methods below each run inside the TopiaContext the caller passes and return
     * nothing. Only TopiaException is declared on them.
     */
    public void createMissingPrincipalsForCamions(TopiaContext transaction) throws TopiaException;

    public void deleteDuplicatedEtapesAndCreateUniqueIndex(TopiaContext topiaContext) throws TopiaException;

    public void deleteDuplicatedToursAndCreateUniqueIndex(TopiaContext topiaContext) throws TopiaException;
    
    public void createAllActionSecurityForEleveurs(TopiaContext topiaContext) throws TopiaException;
    
    public void createAndFillAccessEleveur(TopiaContext topiaContext) throws TopiaException;
    
    /**
     * These two take no TopiaContext and declare no checked exception, unlike most of this
     * interface.
     */
    void resetAllUserIndicateurs();
    void sendStatNotification();
    /**
     * Takes a context but declares no checked exception. updateAllWorstSecurityLevel below also
     * declares LogicException.
     */
    void sendFindDangerousBreeder(TopiaContext transaction);
    void updateAllWorstSecurityLevel(TopiaContext transaction) throws TopiaException, LogicException;

    /**
     * Takes the same nine filter arguments, in the same order, as both getTours overloads. A paged
     * view can therefore pair a count with a page, so a change to one filter list must be made to
     * all three.
     */
    public int getToursCount(TopiaContext transaction, Date dateDebut,
                             Date dateFin, boolean planifie, boolean termine, String topiaIdSociete,
                             String topiaIdTransporteur, String topiaIdCamion, String topiaIdChauffeur) throws TopiaException, LogicException;

    /**
     * Unpaged form. It returns every matching tour in one list.
     */
    public List<Tour> getTours(TopiaContext transaction, Date dateDebut,
                               Date dateFin, boolean planifie, boolean termine, String topiaIdSociete,
                               String topiaIdTransporteur, String topiaIdCamion, String topiaIdChauffeur) throws TopiaException, LogicException;

    /**
     * Paged form of the overload above. sortDirection is an int, not a boolean, and the same first,
     * pageSize, sortedColumn, sortDirection tail recurs on every paged method in this interface.
     */
    public List<Tour> getTours(TopiaContext transaction, Date dateDebut,
                               Date dateFin, boolean planifie, boolean termine, String topiaIdSociete,
                               String topiaIdTransporteur, String topiaIdCamion, String topiaIdChauffeur,
                               int first, int pageSize, String sortedColumn, int sortDirection) throws TopiaException, LogicException;

    /**
     * Returns a commons-lang3 Pair, so callers read the Etape with getLeft and the SuiviEtape with
     * getRight.
     */
    public Pair<Etape, SuiviEtape> getEtape(TopiaContext transaction,
                                 String etapeId) throws LogicException, TopiaException;

    public Tour getTour(TopiaContext transaction, String tourId) throws TopiaException, LogicException;

    /**
     * Declares only TopiaException. getLoading below also declares LogicException.
     */
    public List<Tour> getToursByCamionAndDates(TopiaContext tx,
            String camionId, Date dateDebut, Date dateFin)
            throws TopiaException;
    
    public List<Tour> getLoading(TopiaContext tx,
        Date dateDebut, Date dateFin, String usineId)
        throws TopiaException, LogicException;

    /**
     * Sets a single boolean flag on the ligne produit named by its id and returns nothing.
     */
    public void saveProduitDisponible(TopiaContext transaction,
                                      String ligneProduitId, boolean disponible) throws TopiaException, LogicException;

    public List<LigneProduit> getProduitsLoading(TopiaContext transaction,
            String usineId, String tourId) throws TopiaException,
            LogicException;

    /**
     * Each entity kind below (societes, transporteurs, usines, chauffeurs, camions, eleveurs,
     * labels) has an unpaged list method and a paged one with the first, pageSize, sortedColumn,
     * sortDirection tail. Most also have a get by id and a save that returns the entity.
     */
    public List<Societe> getSocietes(TopiaContext transaction) throws TopiaException, LogicException;

    public List<Societe> getSocietes(TopiaContext tx, int first, int pageSize,
            String sortedColumn, int sortDirection) throws TopiaException, LogicException;

    public Societe getSociete(TopiaContext transaction, String societeId) throws TopiaException, LogicException;

    /**
     * The save methods return an entity rather than void, so callers can read the result after
     * saving.
     */
    public Societe saveSociete(TopiaContext context, Societe societe) throws TopiaException, LogicException;

    public List<Transporteur> getTransporteurs(TopiaContext transaction) throws TopiaException, LogicException;

    public List<Transporteur> getTransporteurs(TopiaContext tx, int first,
                                               int pageSize, String sortedColumn, int sortDirection) throws TopiaException,
            LogicException;

    public Transporteur getTransporteur(TopiaContext transaction, String transporteurId) throws TopiaException, LogicException;

    public Transporteur saveTransporteur(TopiaContext context, Transporteur transporteur) throws TopiaException, LogicException;

    public List<Usine> getUsines(TopiaContext transaction) throws TopiaException, LogicException;

    public List<Usine> getUsines(TopiaContext tx, int first, int pageSize,
                                 String sortedColumn, int sortDirection) throws TopiaException,
            LogicException;

    public Usine getUsine(TopiaContext transaction, String usineId) throws TopiaException, LogicException;

    public Usine saveUsine(TopiaContext context, Usine usine) throws TopiaException, LogicException;

    public List<Chauffeur> getChauffeurs(TopiaContext transaction) throws TopiaException, LogicException;

    public List<Chauffeur> getChauffeurs(TopiaContext tx, int first,
                                         int pageSize, String sortedColumn, int sortDirection) throws TopiaException,
            LogicException;

    public Chauffeur getChauffeur(TopiaContext transaction, String chauffeurId) throws TopiaException, LogicException;

    public Chauffeur saveChauffeur(TopiaContext context, Chauffeur chauffeur) throws TopiaException, LogicException;

    /**
     * camionIds is varargs. A call with no ids passes an empty array, not null, and one call can
     * pass several ids.
     */
    public void addCamionsToChauffeur(TopiaContext context, String chauffeurId, String... camionIds) throws TopiaException, LogicException;

    /**
     * Takes the same chauffeur id and varargs camion ids as addCamionsToChauffeur, so the two can
     * be called with matching arguments.
     */
    public void deleteCamionsToChauffeur(TopiaContext context, String chauffeurId, String... camionIds) throws TopiaException, LogicException;

    /**
     * Returns the Camion and declares only TopiaException, unlike the other camion methods.
     */
    public Camion setActifCamion(TopiaContext tx, String camionId, boolean actif)
            throws TopiaException;

    public List<Camion> getCamions(TopiaContext transaction) throws TopiaException, LogicException;

    /**
     * Filters by societeId and the actif flag. The paged overload below repeats these two filters
     * ahead of the paging tail.
     */
    public List<Camion> getCamions(TopiaContext transaction, String societeId, boolean actif) throws TopiaException, LogicException;

    public List<Camion> getCamions(TopiaContext tx, String societeId, boolean actif, int first,
                                   int pageSize, String sortedColumn, int sortDirection) throws TopiaException,
            LogicException;

    public Camion getCamion(TopiaContext transaction, String camionId) throws TopiaException, LogicException;

    public Camion saveCamion(TopiaContext context, Camion camion) throws TopiaException, LogicException;

    public List<Camion> getCamionsPrincipaux(TopiaContext context) throws TopiaException, LogicException;

    public Camion getCamionPrincipal(TopiaContext tx,
                                    String camionId) throws TopiaException,
            LogicException;

    /**
     * Takes the principal camion's id first and the other camion's id second. Both are Strings, so
     * swapping them still compiles.
     */
    public void addCamionToCamionPrincipal(TopiaContext context,
            String camionPrincipalId, String camionId) throws LogicException,
            TopiaException;

    public List<Eleveur> getEleveurs(TopiaContext transaction) throws TopiaException, LogicException;

    public List<Eleveur> getEleveurs(TopiaContext tx, int first, int pageSize,
                                     String sortedColumn, int sortDirection) throws TopiaException,
            LogicException;

    /**
     * This is the only paged method whose parameters are marked final. On an interface, final has
     * no effect on implementations. The count method below takes the same first four arguments.
     */
    public List<Pair<Etape, SuiviEtape>> getEtapesByEleveurs(TopiaContext tx, Date dateDebut, Date dateFin, String breederTopiaId, final int first, final int pageSize, final String sortedColumn, final int sortDirection) throws TopiaException, LogicException;

    public int getEtapesByEleveursCount(TopiaContext tx, Date dateDebut, Date dateFin, String breederTopiaId) throws TopiaException, LogicException;

    /**
     * The filters are Strings, except dateLivraison, which is a Date. getEleveursCount below takes
     * the same filters, in the same order, without the paging tail.
     */
    public List<Eleveur> getEleveurs(TopiaContext transaction, String breederQuery, String gpsKey, String nivSecu, String camion, String societe, Date dateLivraison, String operator, int first, int pageSize, String sortedColumn, int sortDirection )throws TopiaException, LogicException;

    public int getEleveursCount(TopiaContext transaction, String breederQuery, String gpsKey, String nivSecu, String camion, String societe, Date dateLivraison, String operator) throws TopiaException, LogicException;

    /**
     * The position is a JTS Point. lockEleveurGPS below takes a boolean, so one method can both
     * lock and unlock.
     */
    public void saveEleveurGPS(TopiaContext context, String eleveurId,
                               Point gps) throws TopiaException, LogicException;

    public Eleveur saveEleveur(TopiaContext context, Eleveur eleveur) throws TopiaException, LogicException;

    public void lockEleveurGPS(TopiaContext context, String eleveurId, boolean lock) throws TopiaException, LogicException;

    public Eleveur getEleveur(TopiaContext context, String eleveurId) throws TopiaException, LogicException;

    public String getMessageBienvenue(TopiaContext tx) throws TopiaException,
            LogicException;

    public String getCopyright(TopiaContext context) throws TopiaException, LogicException;

    /**
     * Besides the user, it takes two boolean flags and a profil String, and returns a TaasUser.
     */
    public TaasUser saveUser(TopiaContext context, TaasUser user, boolean isWeb, boolean isAdmin, String profil) throws TopiaException, LogicException;

    /**
     * Both arguments are ids. deleteProfilUser below takes the same pair.
     */
    public void addProfilUser(TopiaContext context, String topiaIdUser, String topiaIdProfil) throws TopiaException, LogicException;

    public void deleteProfilUser(TopiaContext context, String topiaIdUser, String topiaIdProfil) throws TopiaException, LogicException;

    public int getUsersCount(TopiaContext transaction, boolean viewCamion) throws TopiaException, LogicException;

    @Transaction
    public int getUserIndicateursCount(TopiaContext transaction, boolean viewCamion) throws TopiaException, LogicException;

    public List<TaasUser> getAllUsers(TopiaContext transaction) throws TopiaException, LogicException;

    public List<UserIndicateurs> getAllUserIndicateurs(TopiaContext transaction) throws TopiaException, LogicException;

    public List<TaasUser> getAllUsers(TopiaContext transaction, boolean isCamion) throws TopiaException, LogicException;

    public List<TaasUser> getAllCamionUser(TopiaContext transaction) throws TopiaException, LogicException;


    /**
     * Paged user list filtered by viewCamion. getUsersCount takes the same flag for the matching
     * total.
     */
    public List<TaasUser> getUsers(TopiaContext transaction, boolean viewCamion, int first, int pageSize, String sortedColumn, int sortDirection) throws TopiaException, LogicException;

    public List<UserIndicateurs> getUserIndicateurs(TopiaContext transaction, boolean viewCamion, int first, int pageSize, String sortedColumn, int sortDirection) throws TopiaException, LogicException;

    public TaasUser getUser(TopiaContext transaction, String topiaId) throws TopiaException, LogicException;

    public TaasUser getSafeUser(TopiaContext transaction, String topiaId) throws TopiaException, LogicException;

    public UserIndicateurs getUserIndicateurs(TopiaContext transaction, String topiaId) throws TopiaException, LogicException;

    /**
     * Takes no context and no id.
     */
    public TaasUser getUser() throws TopiaException;

    /**
     * Only the old and the new password are passed. No user is named in the arguments.
     */
    public void passwdUser(TopiaContext transaction, String passwdBefore, String passwdNew) throws TopiaException, LogicException;

    public void sendPasswdUser(TopiaContext transaction, String email) throws TopiaException, LogicException;

    public List<TaasUser> getUsersPrincipal(TopiaContext context,
                                      String name) throws TopiaException, LogicException;

    /**
     * Returns an InputStream for the note's file. saveNote below takes one alongside the Note.
     */
    public InputStream getFileNote(TopiaContext transaction, String noteId) throws TopiaException, LogicException;

    public Note saveNote(TopiaContext transaction, Note note, InputStream inputStream) throws TopiaException, LogicException;

    /**
     * Links an existing note to an eleveur by their two ids and returns nothing.
     */
    public void addNote(TopiaContext transaction, String eleveurId, String noteId) throws TopiaException, LogicException;

    public void deleteNote(TopiaContext transaction, String noteId) throws TopiaException, LogicException;

    public Note getNote(TopiaContext transaction, String noteId) throws TopiaException, LogicException;

    public List<Label> getLabels(TopiaContext transaction) throws TopiaException, LogicException;

    public List<Label> getLabels(TopiaContext transaction, int first, int pageSize, String sortedColumn, int sortDirection) throws TopiaException, LogicException;

    public Label getLabel(TopiaContext transaction, String labelId) throws TopiaException, LogicException;

    public Label saveLabel(TopiaContext context, Label label) throws TopiaException, LogicException;

    public void deleteLabel(TopiaContext transaction, String labelId) throws TopiaException, LogicException;

    /**
     * Looks up the config by usine id. getChargementUsineConfig below looks it up by the config's
     * own id.
     */
    public ChargementUsineConfig getChargementUsineConfigForUsine(
            TopiaContext transaction, String usineId) throws TopiaException,
            LogicException;

    public ChargementUsineConfig getChargementUsineConfig(
            TopiaContext transaction, String chargementUsineConfigId)
            throws TopiaException, LogicException;

    public ChargementUsineConfig saveChargementUsineConfig(
            TopiaContext transaction,
            ChargementUsineConfig chargementUsineConfig)
            throws TopiaException, LogicException;

    /**
     * Finds an Eleveur from an access String rather than from an id.
     */
    public Eleveur findEleveurByAccesSilo(TopiaContext context,
            String infoAcces) throws TopiaException, LogicException;

    public InfoAccess getInfoAccess(TopiaContext context, String infoAccessId) throws TopiaException, LogicException;

    /**
     * The eleveurId is passed separately from the InfoAccess being saved.
     */
    public InfoAccess saveInfoAccess(TopiaContext context, InfoAccess infoAccess, String eleveurId) throws TopiaException, LogicException;

    public void deleteAccesSilo(TopiaContext context, String infoAccessId) throws TopiaException, LogicException;

    /**
     * Takes only the id and no boolean. lockEleveurGPS, by contrast, is given the lock state
     * explicitly.
     */
    public void lockOrUnlockInfoAccess(TopiaContext context, String infoAccessId) throws TopiaException, LogicException;
    
    public void findAndDeleteDuplicateInfoAccess(TopiaContext transaction) throws TopiaException, LogicException;
    
    /**
     * Takes a LigneProduit entity rather than an id and declares only TopiaException.
     */
    public SuiviLigneProduit getSuiviProduit(TopiaContext context, LigneProduit ligneProduit) throws TopiaException ;

    /**
     * emails is a single String. history is a boolean flag.
     */
    public ActionSecurite saveActionSecurite(TopiaContext context,
            ActionSecurite actionSecurite, String eleveurId, String siloId, String emails, boolean history) throws TopiaException;

    public void deleteActionSecurite(TopiaContext transaction,
            String actionSecuriteId) throws TopiaException, LogicException;

    public ActionSecurite getActionSecurite(TopiaContext context,
            String actionSecuriteId) throws TopiaException, LogicException;

    public Societe getUserSociete(TopiaContext transaction, TaasUser user) throws TopiaException, LogicException;


    /**
     * These methods have no public modifier. Interface methods are public anyway, so they are
     * called like the rest.
     */
    void requestToUnlockBreeder(TopiaContext tx, String eleveurId) throws TopiaException, LogicException;

    /**
     * Takes the Eleveur entity itself, together with the id of the access.
     */
    void requestToUnlockInfoAcces(TopiaContext tx, Eleveur eleveur, String infoAccessId) throws TopiaException, LogicException;

    /**
     * The duplicated eleveur's id comes first and the original's second. Both are Strings, so
     * swapping them still compiles.
     */
    Eleveur registerBreederAsDuplicated(TopiaContext transaction, String duplicatedEleveurId, String originalEleveurId) throws TopiaException, LogicException;
    /**
     * Declares IOException alongside TopiaException, and no LogicException.
     */
    String searchBreederAsDuplicated(TopiaContext transaction) throws TopiaException, IOException;
}
