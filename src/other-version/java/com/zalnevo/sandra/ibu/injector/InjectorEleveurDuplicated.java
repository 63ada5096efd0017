/*
 * Handles duplicated-breeder records. inject(IbuEleveurDuplicated) resolves the old and new
 * Eleveur by code within their Societe codes and passes their topiaIds to
 * registerBreederAsDuplicated without merging. That static method writes an EleveursDoublons row,
 * then either moves or discards the duplicate's active silo accesses, notes and security actions.
 * It then reassigns the duplicate's Etapes to the kept Eleveur with a MODIF notification per Etape
 * and deletes the duplicate. The Injector methods for plain Ibu hold no state and do nothing.
 */
package com.zalnevo.sandra.ibu.injector;

import com.zalnevo.sandra.SandraDAOHelper;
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
import com.zalnevo.sandra.entities.TourTypeModif;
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
 * Inject IBU for duplicated breeder.
 */
public class InjectorEleveurDuplicated implements
        Injector {

    /** Logger for this class. */
    protected static final Log log = LogFactory
            .getLog(InjectorEleveurDuplicated.class);

    /**
     * No entity is kept between calls, so this returns null and clear has nothing to reset.
     */
    @Override
    public Object getObject() {
        return null;
    }

    @Override
    public void clear() {

    }

    @Override
    public void inject(ManagerInjector manager, Ibu ibu) throws TopiaException {
    }

    public void inject(ManagerInjector manager, IbuEleveurDuplicated ibu)
            throws TopiaException {
        SocieteDAO societeDAO = SandraDAOHelper.getSocieteDAO(manager
                .getTransaction());
        EleveurDAO eleveurDAO = SandraDAOHelper.getEleveurDAO(manager
                .getTransaction());
        // Both Societes are looked up before either Eleveur, and each Eleveur is searched only
        // within its own Societe, so the same Eleveur code under another Societe does not match.
        Societe societeNew = societeDAO.findByCode(ibu.getCodeSocieteNew());
        Societe societeOld = societeDAO.findByCode(ibu.getCodeSocieteOld());

        if (societeNew != null && societeOld != null) {
            Eleveur eleveurNew = eleveurDAO.findByProperties("code",
                    ibu.getCodeEleveurNew(), "societe", societeNew);

            Eleveur eleveurOld = eleveurDAO.findByProperties("code",
                    ibu.getCodeEleveurOld(), "societe", societeOld);
            // A breeder missing from its company changes nothing either.
            if (eleveurNew == null || eleveurOld == null) {
                // When both Eleveurs are missing, only the new code is logged, because the
                // condition checks the new one first.
                log.warn("Eleveur '" + (eleveurNew == null ? ibu.getCodeEleveurNew()
                        : ibu.getCodeEleveurOld()) + "' not found");
                return;
            }

            // This path passes merge as false, so the duplicate's active silo accesses are marked
            // deleted and its notes and security actions are deleted rather than moved.
            registerBreederAsDuplicated(manager.getTransaction(), eleveurNew
                    .getTopiaId(), eleveurOld.getTopiaId(), false);
        } else {
            // When both Societes are missing, the old code is reported, because it overwrites the
            // new code set just before.
            String codeSocieteError = ibu.getCodeSocieteNew();
            if (societeOld == null) {
                codeSocieteError = ibu.getCodeSocieteOld();
            }
            log.warn("Societe '" + codeSocieteError + "' not found");
        }
    }

    /**
     * Permet d'enregistrer que $eleveurId est doublon de $eleveurDuplicatedId,
     * et donc la suppression de $eleveurDuplicatedId.
     * 
     * @param transaction
     * @param eleveurId
     * @param eleveurDuplicatedId
     * @param merge
     * @throws TopiaException
     */
    public static Eleveur registerBreederAsDuplicated(TopiaContext transaction,
            String eleveurId, String eleveurDuplicatedId, boolean merge)
            throws TopiaException {
        // A null eleveurId returns null before any lookup or write.
        if (eleveurId == null) {
            return null;
        }

        EleveurDAO eleveurDAO = SandraDAOHelper.getEleveurDAO(transaction);
        Eleveur eleveur = eleveurDAO.findByTopiaId(eleveurId);
        Eleveur eleveurDuplicated = eleveurDAO
                .findByTopiaId(eleveurDuplicatedId);

        log.info("registerBreederAsDuplicated old : "
                + eleveurDuplicated.getNom() + " new : " + eleveur.getNom());

        EleveursDoublonsDAO eleveursDoublonsDAO = SandraDAOHelper
                .getEleveursDoublonsDAO(transaction);
        // The row is built from codes read before anything is moved or deleted, so it holds the
        // old and new Societe and Eleveur codes of the pair.
        EleveursDoublons eleveursDoublons = eleveursDoublonsDAO.create(
                "codeSocieteOld", eleveurDuplicated.getSociete().getCode(),
                "codeEleveurOld", eleveurDuplicated.getCode(),
                "codeSocieteNew", eleveur.getSociete().getCode(),
                "codeEleveurNew", eleveur.getCode());
        eleveursDoublonsDAO.update(eleveursDoublons);

        NoteDAO noteDAO = SandraDAOHelper.getNoteDAO(transaction);
        ActionSecuriteDAO actionSecuriteDAO = SandraDAOHelper
                .getActionSecuriteDAO(transaction);
        if (merge) {
            // Deplacement des accès silos
            Collection<InfoAccess> accesSilosDuplicated = new ArrayList<InfoAccess>(
                    eleveurDuplicated.getActiveAccesSilo());
            // The active accesses were copied into a new list before the duplicate's collection is
            // cleared, so the loop still has them. Each access is then re-pointed to the kept
            // Eleveur and saved.
            eleveurDuplicated.clearAccesSilos();
            eleveur.addAllAccesSilos(accesSilosDuplicated);

            for (InfoAccess siloDuplicated : accesSilosDuplicated) {
                siloDuplicated.setEleveur(eleveur);
                SandraDAOHelper.getInfoAccessDAO(transaction).update(
                        siloDuplicated);
            }

            // Move notes
            Collection<Note> notesFromBean = eleveurDuplicated.getNotes();
            // A null notes collection skips the move. Otherwise the same copy, clear, add and
            // re-point sequence as for silo accesses applies, and security actions follow the same
            // pattern below.
            if (notesFromBean != null) {
                Collection<Note> notes = new ArrayList<Note>(notesFromBean);
                eleveurDuplicated.clearNotes();
                eleveur.addAllNotes(notes);

                for (Note noteDuplicated : notes) {
                    noteDuplicated.setEleveur(eleveur);
                    noteDAO.update(noteDuplicated);
                }
            }

            // Move security actions

            Collection<ActionSecurite> actionSecuritesFromBean = eleveurDuplicated
                    .getActionSecurite();
            if (actionSecuritesFromBean != null) {
                Collection<ActionSecurite> actionSecurites = new ArrayList<ActionSecurite>(
                        actionSecuritesFromBean);
                eleveurDuplicated.clearActionSecurite();
                eleveur.addAllActionSecurite(actionSecurites);

                for (ActionSecurite actionSecuriteDuplicated : actionSecurites) {
                    actionSecuriteDuplicated.setEleveur(eleveur);
                    actionSecuriteDAO.update(actionSecuriteDuplicated);
                }
            }
            
            // The kept Eleveur is replaced by the instance update returns, and that instance is
            // what the Etapes below receive and what the method returns.
            eleveur = eleveurDAO.update(eleveur);

        } else {
            Collection<InfoAccess> accesSilos = eleveurDuplicated
                    .getActiveAccesSilo();
            // Without merge, each active silo access is looked up again by topiaId and marked
            // INFOACCESS_SUPPR, while notes and security actions are deleted outright.
            for (InfoAccess silo : accesSilos) {
                deleteAccesSilo(transaction, silo.getTopiaId());
            }

            // The duplicated breeder's notes and security actions go with it.
            Collection<Note> notes = eleveurDuplicated.getNotes();
            if (notes != null) {
                for (Note note : notes) {
                    noteDAO.delete(note);
                }
            }

            Collection<ActionSecurite> actionSecurites = eleveurDuplicated
                    .getActionSecurite();
            if (actionSecurites != null) {
                for (ActionSecurite actionSecurite : actionSecurites) {
                    actionSecuriteDAO.delete(actionSecurite);
                }
            }
        }

        // Reassign the duplicated breeder's steps to the kept breeder
        EtapeDAO etapeDAO = SandraDAOHelper.getEtapeDAO(transaction);
        // Etapes are reassigned in both modes. Each one triggers a MODIF notification for its Tour
        // and camion, so a Tour holding several such Etapes is notified once per Etape.
        List<Etape> etapesConcerned = etapeDAO.findAllByEleveur(eleveurDuplicated);
        for (Etape etape : etapesConcerned) {
            etape.setEleveur(eleveur);
            etapeDAO.update(etape);
            Tour tour = etape.getTour();
            SynchNumberManager.notifyTourChange(transaction, tour.getTopiaId(),
                    tour.getCamion().getTopiaId(), TourTypeModif.MODIF);
        }
        
        // Delete duplicated breeder
        eleveurDAO.delete(eleveurDuplicated);
        
        // The duplicate has been deleted only after its Etapes were reassigned, and the kept
        // Eleveur is returned.
        return eleveur;
    }
    
    /**
     * Delete Acces Silo.
     * 
     * @param transaction
     * @param infoAccessTopiaId
     * @throws TopiaException
     */
    public static void deleteAccesSilo(TopiaContext transaction,
            String infoAccessTopiaId) throws TopiaException {
        if (log.isInfoEnabled()) {
            log.info("deleteAccesSilo " + infoAccessTopiaId);
        }

        InfoAccessDAO dao = SandraDAOHelper.getInfoAccessDAO(transaction);
        InfoAccess infoAccess = dao.findByTopiaId(infoAccessTopiaId);

        // The InfoAccess stays stored and is only given the INFOACCESS_SUPPR state before update.
        infoAccess.setEtat(InfoAccessEtat.INFOACCESS_SUPPR);
        dao.update(infoAccess);
    }
}
