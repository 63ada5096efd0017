/*
 * Merges a duplicated breeder into the breeder that is kept. The row-driven inject resolves both
 * companies and both breeders by code, and logs and skips the row if any is missing. Otherwise it
 * calls registerBreederAsDuplicated with merge false. That static method records the old-to-new
 * code pair as an EleveursDoublons, then either moves or deletes the duplicate's access entries,
 * notes and security actions. Next it reassigns or drops the duplicate's Etapes, sending a
 * tour-change notice for each, and finally deletes the duplicate. All writes go through the
 * manager's transaction.
 */
package com.zalnevo.sandra.ibu.injector;

import com.zalnevo.sandra.SandraDAOHelper;
import com.zalnevo.sandra.SandraHelper;
import com.zalnevo.sandra.entities.ActionSecurite;
import com.zalnevo.sandra.entities.ActionSecuriteDAO;
import com.zalnevo.sandra.entities.Eleveur;
import com.zalnevo.sandra.entities.EleveurDAO;
import com.zalnevo.sandra.entities.EleveursDoublons;
import com.zalnevo.sandra.entities.EleveursDoublonsDAO;
import com.zalnevo.sandra.entities.Etape;
import com.zalnevo.sandra.entities.EtapeDAO;
import com.zalnevo.sandra.entities.InfoAccess;
import com.zalnevo.sandra.entities.InfoAccessDAO;
import com.zalnevo.sandra.entities.InfoAccessEtat;
import com.zalnevo.sandra.entities.Note;
import com.zalnevo.sandra.entities.NoteDAO;
import com.zalnevo.sandra.entities.Societe;
import com.zalnevo.sandra.entities.SocieteDAO;
import com.zalnevo.sandra.entities.Tour;
import com.zalnevo.sandra.ibu.csv.bean.Ibu;
import com.zalnevo.sandra.ibu.csv.bean.IbuEleveurDuplicated;
import com.zalnevo.sandra.ibu.manager.Injector;
import com.zalnevo.sandra.ibu.manager.ManagerInjector;
import com.zalnevo.sandra.ibu.manager.SynchNumberManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.melravel.topia.TopiaContext;
import org.melravel.topia.TopiaException;

/**
 * add eleveurs to duplicate DB
 * If merge is true, will merge InfoAccess, Notes and Actions
 * 
 * Etapes are moved to the kept Eleveur and the old Eleveur is always deleted
 */
public class InjectorEleveurDuplicated implements Injector {

    /**
     * Static so the static helper methods below can log as well.
     */
    protected static final Log log = LogFactory.getLog(InjectorEleveurDuplicated.class);

    /**
     * No per-row state is kept, so getObject has nothing to return and clear nothing to reset.
     */
    @Override
    public Object getObject() {
        return null;
    }

    @Override
    public void clear() {
    }

    /**
     * Calls typed only as Ibu do nothing; work happens in the IbuEleveurDuplicated overload.
     */
    @Override
    public void inject(ManagerInjector manager, Ibu ibu) throws TopiaException {
    }

    /**
     * The new codes name the breeder to keep and the old codes name the one to remove.
     */
    public void inject(ManagerInjector manager, IbuEleveurDuplicated ibu) throws TopiaException {

        SocieteDAO societeDAO = SandraDAOHelper.getSocieteDAO(manager.getTransaction());
        EleveurDAO eleveurDAO = SandraDAOHelper.getEleveurDAO(manager.getTransaction());

        Societe societeNew = societeDAO.findByNaturalId(ibu.getCodeSocieteNew());
        Societe societeOld = societeDAO.findByNaturalId(ibu.getCodeSocieteOld());
        // When both companies are missing, only the old code is logged, because it overwrites the
        // new one.
        if (societeNew == null || societeOld == null) {
            String codeSocieteError = ibu.getCodeSocieteNew();
            if (societeOld == null) {
                codeSocieteError = ibu.getCodeSocieteOld();
            }

            log.warn("Societe '" + codeSocieteError + "' not found");
        } else {

            Eleveur eleveurNew = eleveurDAO.findByNaturalId(societeNew, ibu.getCodeEleveurNew());
            Eleveur eleveurOld = eleveurDAO.findByNaturalId(societeOld, ibu.getCodeEleveurOld());

            // Both breeders are checked before returning, so each missing one gets its own
            // warning.
            if (eleveurNew == null || eleveurOld == null) {

                if (eleveurNew == null) {
                    log.warn("Eleveur " + ibu.getCodeSocieteNew() + "-" + ibu.getCodeEleveurNew()
                            + " not found, skipping treatment");
                }
                if (eleveurOld == null) {
                    log.warn("Eleveur " + ibu.getCodeSocieteOld() + "-" + ibu.getCodeEleveurOld()
                            + " not found, skipping treatment");
                }
                return;
            }

            // merge is false here. A CSV-driven duplicate therefore has its notes and actions
            // deleted and its active access entries marked deleted; none of them are moved.
            registerBreederAsDuplicated(manager, eleveurNew.getTopiaId(), eleveurOld.getTopiaId(), false);

        }
    }

    /**
     * 
     * @param managerInjector the current injector manager
     * @param eleveurId the topiaId of the Eleveur to keep
     * @param eleveurDuplicatedId the topiaId of the duplicated Eleveur to delete
     * @param merge if true, EleveurInfo and Notes are merged
     * @return the kept Eleveur, or null if eleveurId is null
     * @throws TopiaException
     */
    public static Eleveur registerBreederAsDuplicated(ManagerInjector managerInjector, String eleveurId,
            String eleveurDuplicatedId, boolean merge) throws TopiaException {

        // A null kept id returns null before any lookup or write.
        if (eleveurId == null) {
            return null;
        }

        TopiaContext transaction = managerInjector.getTransaction();

        EleveurDAO eleveurDAO = SandraDAOHelper.getEleveurDAO(transaction);

        Eleveur eleveur = eleveurDAO.findByTopiaId(eleveurId);
        Eleveur eleveurDuplicated = eleveurDAO.findByTopiaId(eleveurDuplicatedId);

        log.info("registerBreederAsDuplicated old : " + eleveurDuplicated.getNom() + " new : " + eleveur.getNom());

        EleveursDoublonsDAO eleveursDoublonsDAO = SandraDAOHelper.getEleveursDoublonsDAO(transaction);

        // The record stores codes rather than ids, so it still names the duplicate after its
        // deletion at the end. The old company and breeder codes come from the duplicate and the
        // new ones from the kept breeder.
        EleveursDoublons eleveursDoublons = eleveursDoublonsDAO.create("codeSocieteOld",
                eleveurDuplicated.getSociete().getCode(), "codeEleveurOld",
                eleveurDuplicated.getCode(), "codeSocieteNew", eleveur.getSociete().getCode(),
                "codeEleveurNew", eleveur.getCode());

        eleveursDoublonsDAO.update(eleveursDoublons);

        NoteDAO noteDAO = SandraDAOHelper.getNoteDAO(transaction);
        ActionSecuriteDAO actionSecuriteDAO = SandraDAOHelper.getActionSecuriteDAO(transaction);

        if (merge) {

            // InfoAccess
            Collection<InfoAccess> infoAccessMerged = SandraHelper.mergeEleveurInfoAccess(eleveur, eleveurDuplicated);
            // The duplicate's access list is emptied, and the kept breeder takes the collection
            // built by SandraHelper.mergeEleveurInfoAccess in place of its own.
            eleveurDuplicated.clearAccesSilos();
            eleveur.setAccesSilos(infoAccessMerged);

            Collection<Note> notesFromBean = eleveurDuplicated.getNotes();

            if (notesFromBean != null) {

                // Notes
                Collection<Note> notes = new ArrayList<Note>(notesFromBean);
                // The copy is taken before clearNotes, so the notes to move do not depend on
                // whether getNotes returned the live collection that clearing empties.
                eleveurDuplicated.clearNotes();
                eleveur.addAllNotes(notes);

                // Each note's back-reference is also pointed at the kept breeder, so both sides of
                // the association agree.
                for (Note noteDuplicated : notes) {
                    noteDuplicated.setEleveur(eleveur);
                }
            }

            // ActionsSecurite
            Collection<ActionSecurite> actionSecuritesFromBean = eleveurDuplicated.getActionSecurite();
            if (actionSecuritesFromBean != null) {
                // Security actions use the same copy, clear, add and repoint steps as the notes.
                Collection<ActionSecurite> actionSecurites = new ArrayList<ActionSecurite>(actionSecuritesFromBean);
                eleveurDuplicated.clearActionSecurite();
                eleveur.addAllActionSecurite(actionSecurites);

                for (ActionSecurite actionSecuriteDuplicated : actionSecurites) {
                    actionSecuriteDuplicated.setEleveur(eleveur);
                }
            }

        } else {
            // logically delete only active acces silos, and delete Notes and Actions
            Collection<InfoAccess> accesSilos = eleveurDuplicated.getActiveAccesSilo();
            // Only active access entries are touched, and each is marked deleted through
            // deleteAccesSilo rather than removed. Inactive ones are left as they are.
            for (InfoAccess silo : accesSilos) {
                deleteAccesSilo(transaction, silo.getTopiaId());
            }

            Collection<Note> notes = eleveurDuplicated.getNotes();
            if (notes != null) {
                // Without merge, notes and security actions are removed through their DAOs.
                for (Note note : notes) {
                    noteDAO.delete(note);
                }
            }

            Collection<ActionSecurite> actionSecurites = eleveurDuplicated.getActionSecurite();
            if (actionSecurites != null) {
                for (ActionSecurite actionSecurite : actionSecurites) {
                    actionSecuriteDAO.delete(actionSecurite);
                }
            }
        }

        // Etapes
        EtapeDAO etapeDAO = SandraDAOHelper.getEtapeDAO(transaction);
        // Etapes are handled in both modes, after the merge or delete step above.
        List<Etape> etapesConcerned = etapeDAO.findAllByEleveur(eleveurDuplicated);
        for (Etape etape : etapesConcerned) {
            // An Etape is identified by order, tour and breeder. If the kept breeder already holds
            // the same order in the same tour, the duplicate's etape is deleted instead of moved.
            // Example: both at order 3 of tour T means the duplicate's etape is dropped.
            Etape existing = etapeDAO.findByNaturalId(etape.getOrdre(), etape.getTour(), eleveur);

            // The tour is read before a possible deletion, so the notice below still has it.
            Tour tour = etape.getTour();

            if (existing == null) {
                etape.setEleveur(eleveur);
            } else {
                SandraHelper.deleteEtape(transaction, etape);
            }
            // Each affected tour is notified, whether its etape was moved or deleted, using the
            // tour's truck id. A tour holding several of the duplicate's etapes is notified once
            // per etape.
            SynchNumberManager.notifyTourChange(managerInjector, tour, tour.getCamion().getTopiaId(),
                    "Eleveur correspondant a ete marque comme duplique");
        }

        // The duplicate is deleted last, after its notes, actions, access entries and etapes have
        // been dealt with.
        eleveurDAO.delete(eleveurDuplicated);

        return eleveur;
    }

    /**
     * Delete (logically) an acces silo corresponding to the specified infoAccessTopiaId.
     * 
     * @param transaction the current Topia transaction
     * @param infoAccessTopiaId the topiaId of the acces silo
     * @throws TopiaException
     */
    public static void deleteAccesSilo(TopiaContext transaction, String infoAccessTopiaId) throws TopiaException {
        // The guard avoids building the message string when info logging is off.
        if (log.isInfoEnabled()) {
            log.info("deleteAccesSilo " + infoAccessTopiaId);
        }

        InfoAccessDAO dao = SandraDAOHelper.getInfoAccessDAO(transaction);
        InfoAccess infoAccess = dao.findByTopiaId(infoAccessTopiaId);
        // The entry is not removed. It gets state INFOACCESS_SUPPR and is saved with update.
        infoAccess.setEtat(InfoAccessEtat.INFOACCESS_SUPPR);
        dao.update(infoAccess);
    }

}
