/*
 * Creates or updates the LigneProduit identified by product order within the manager's current
 * commande, moves it onto the manager's current Etape, and copies product data from the IBU line.
 * When an existing line leaves its old Tour, camion, Etape or loading order, the old Tour is
 * notified through SynchNumberManager and its suivi is purged. Any Etape or Tour left empty by the
 * move is deleted. Changes to silo, quantities, code or the commande comment flag also notify the
 * line's previous Tour. deleteSuiviTour removes a Tour's whole SuiviTour tree and is also called
 * from InjectorEtape when it creates an Etape.
 */
package com.zalnevo.sandra.ibu.injector;

import com.zalnevo.sandra.SandraDAOHelper;
import com.zalnevo.sandra.entities.Camion;
import com.zalnevo.sandra.entities.Etape;
import com.zalnevo.sandra.entities.LigneProduit;
import com.zalnevo.sandra.entities.LigneProduitDAO;
import com.zalnevo.sandra.entities.Tour;
import com.zalnevo.sandra.entities.TourTypeModif;
import com.zalnevo.sandra.entities.trace.CREtape;
import com.zalnevo.sandra.entities.trace.CREtapeDAO;
import com.zalnevo.sandra.entities.trace.CRTour;
import com.zalnevo.sandra.entities.trace.CRTourDAO;
import com.zalnevo.sandra.entities.trace.CRUsine;
import com.zalnevo.sandra.entities.trace.CRUsineDAO;
import com.zalnevo.sandra.entities.trace.SuiviEtape;
import com.zalnevo.sandra.entities.trace.SuiviEtapeDAO;
import com.zalnevo.sandra.entities.trace.SuiviLigneProduit;
import com.zalnevo.sandra.entities.trace.SuiviLigneProduitDAO;
import com.zalnevo.sandra.entities.trace.SuiviTour;
import com.zalnevo.sandra.entities.trace.SuiviTourDAO;
import com.zalnevo.sandra.entities.trace.SuiviUsine;
import com.zalnevo.sandra.entities.trace.SuiviUsineDAO;
import com.zalnevo.sandra.ibu.csv.bean.Ibu;
import com.zalnevo.sandra.ibu.manager.Injector;
import com.zalnevo.sandra.ibu.manager.ManagerInjector;
import com.zalnevo.sandra.ibu.manager.SynchNumberManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.melravel.topia.TopiaException;

/**
 * Inject IBU for LigneProduit.
 */
public class InjectorLigneProduit implements
        Injector {

    private final Log log = LogFactory.getLog(InjectorLigneProduit.class);

    /** LigneProduit create by injector. */
    protected LigneProduit ligneProduit;

    /**
     * Set from outside through setCommandeCommentaireIsModif and read only when an existing line
     * is updated. clear resets it to false, so it has to be set again for each line.
     */
    protected boolean commandeCommentaireIsModif = false;

    @Override
    public LigneProduit getObject() {
        return ligneProduit;
    }

    @Override
    public void clear() {
        ligneProduit = null;
        commandeCommentaireIsModif = false;
    }

    @Override
    public void inject(ManagerInjector manager, Ibu ibu) throws TopiaException {
        LigneProduitDAO ligneProduitDAO = SandraDAOHelper
                .getLigneProduitDAO(manager.getTransaction());

        // Lines are keyed by product order and commande, so the same order in another commande is
        // a distinct line.
        ligneProduit = ligneProduitDAO.findByProperties(
                "ordre", ibu.getProduitOrdre(), "commande", manager
                        .getCommande());
        // On supprime les suivie etape pour ce tour.
        // Pour l'instant c'est la premiere ligne qui contient le produit.
        // Si on a besoin de quelques chose à dupliquer entre produit du
        // meme tour il faut le faire AVANT cette methode.
        deleteSuiviTour(manager, manager.getTour());

        if (ligneProduit == null) {
            ligneProduit = ligneProduitDAO.create();
            ligneProduit.setOrdre(ibu.getProduitOrdre());
            ligneProduit.setCommande(manager.getCommande());
        } else {
            // Si le produit change de camion, de tour, d'ordre de chargement, on notifie le camion ou il était
            Etape etape = ligneProduit.getEtape();
            // These describe where the line sat before this IBU line: its old Etape, that Etape's
            // Tour and the Tour's camion.
            Tour tour = etape.getTour();
            Camion camion = tour.getCamion();
            // Built as societe code, a hyphen, then camion code. For example, societe "S1" and
            // camion "C7" give "S1-C7", which must equal getCamionCodeSociete for the camion to
            // count as unchanged.
            String camionSocieteCode = camion.getSociete().getCode() + "-" + camion.getCode();
            // Any single difference triggers the move: Tour number, delivery date compared in
            // milliseconds, camion key, Etape identity by topiaId, or Etape order. A line staying
            // on the same Etape with the same order, Tour and camion skips this block.
            if ( tour.getNumero() != ibu.getTourNumero()
                    || tour.getDateLivraison().getTime() != ibu .getTourDateLivraison().getTime()
                    || !camionSocieteCode.equals( ibu.getCamionCodeSociete() )
                    || !etape.getTopiaId().equals(manager.getEtape().getTopiaId())
                    || etape.getOrdre() != manager.getEtape().getOrdre() ) {

                //Avertir le camion ancien
                String tourTopiaId = tour.getTopiaId();
                SynchNumberManager.notifyTourChange(manager.getTransaction(),
                        tourTopiaId, camion.getTopiaId(), TourTypeModif.MODIF);
                if ( log.isDebugEnabled() ) {
                    log.debug("[InjectorLigneProduit] Adding modif log for tour " +
                              tourTopiaId + " for camion " + camion.getTopiaId());
                }

                //Supprimer la ligne de produit de l'étape et le tour si cette dernière est vide
                deleteSuiviTour(manager, tour);
                // The old Tour's suivi is purged too, because the earlier purge only covered the
                // manager's current Tour. The line is detached before the emptiness test, so an
                // Etape holding only this line counts as empty. The manager's current Etape is
                // never deleted here, since the line is added to it at the end.
                etape.removeProduits(ligneProduit);
                if ( !etape.equals(manager.getEtape()) && etape.getProduits().isEmpty() ) {
                    if ( log.isDebugEnabled() ) {
                        log.debug("Suppression de l'étape n° " + etape.getOrdre() +
                                " pour le tour n°" + tour.getNumero() +
                                " pour une date de livraison le " + tour.getDateLivraison() +
                                " pour le camion " + camion.getSociete().getCode() + '-' + camion.getCode());
                    }

                    //Supprimer l'étape du tour
                    SandraDAOHelper.getEtapeDAO(manager.getTransaction()).delete(etape);
                    // The Etape is deleted through its DAO and also removed from the Tour's
                    // collection, so the following isEmpty test sees the removal.
                    tour.removeEtapes(etape);

                    // On supprime le tour (dans ce cas la seule étape a été supprimé juste avant
                    if ( tour.getEtapes().isEmpty() ) {
                        if ( log.isDebugEnabled() ) {
                            log.debug("Suppression du tour n°" + tour.getNumero() +
                                    " pour une date de livraison le " + tour.getDateLivraison() +
                                    " pour le camion " + camion.getSociete().getCode() + '-' + camion.getCode());
                        }
                        // A Tour is deleted only when this removal left it without Etapes. A SUPPR
                        // notification then follows the MODIF already sent for the same Tour, both
                        // using the topiaId captured before deletion.
                        SandraDAOHelper.getTourDAO(manager.getTransaction()).delete(tour);
                        SynchNumberManager.notifyTourChange(manager.getTransaction(),
                                tourTopiaId, camion.getTopiaId(), TourTypeModif.SUPPR);
                    }
                }
            }
            
            // Si le produit change de silo ou qté à charger on notifie aussi
            boolean nomSiloChanged = ( ligneProduit.getSilo() == null &&
                            ibu.getProduitSilo() != null) ||
                    (ibu.getProduitSilo() == null ? ligneProduit.getSilo() != null :
                    !ibu.getProduitSilo().equals(ligneProduit.getSilo().getNomAcces()));
            // The silo counts as changed when the line has none but IBU names one, when IBU names
            // none but the line has one, or when the name differs from the silo's nomAcces. For
            // example, stored "A" with IBU "B" gives true, and both null gives false. Any of these
            // changes notifies the line's previous Tour, even when the move above already did.
            if ( nomSiloChanged ||
                    ligneProduit.getQuantiteACharger() != ibu
                            .getProduitQuantiteAChargee() ||
                            ligneProduit.getQuantiteCommandee() != ibu
                            .getProduitQuantiteCommandee() ||
                            !ligneProduit.getCode().equals(ibu.getProduitCode()) ||
                            commandeCommentaireIsModif) {
                SynchNumberManager.notifyTourChange(manager.getTransaction(),
                        tour.getTopiaId(), camion.getTopiaId(), TourTypeModif.MODIF);
                if ( log.isDebugEnabled() ) {
                    log.debug("[InjectorLigneProduit] Adding modif log for tour " +
                              tour.getTopiaId() + " for camion " + camion.getTopiaId());
                }
            }
        }
        ligneProduit.setCode(ibu.getProduitCode());
        ligneProduit.setLibelle(ibu.getProduitLibelle());
        ligneProduit.setPresentation(ibu.getProduitPresentation());
        ligneProduit.setConditionnement(ibu.getProduitConditionnement());
        ligneProduit.setCapaciteUnitaire(ibu.getProduitCapaciteUnitaire());
        ligneProduit.setQuantiteACharger(ibu.getProduitQuantiteAChargee());
        // Any nonzero ordonnance value marks the line as a medicament, and 0 leaves it false.
        ligneProduit.setMedicament(ibu.getProduitOrdonnance() != 0);
        ligneProduit.setCommentaire(ibu.getProduitCommentaire());
        // Silo and usine come from the manager rather than from the IBU bean.
        ligneProduit.setSilo(manager.getSilo());
        ligneProduit.setUsine(manager.getUsine());
        ligneProduit.setQuantiteCommandee(ibu.getProduitQuantiteCommandee());
        ligneProduit.setAcces(ibu.getProduitAcces());
        ligneProduit.setEquipement(ibu.getProduitEquipement());
        
        // Both sides are linked, so the Etape's product collection matches the line's Etape
        // reference; the emptiness checks above read that collection.
        ligneProduit.setEtape(manager.getEtape());
        manager.getEtape().addProduits(ligneProduit);
        
    }

    /**
     * Delete all suivi for the tour.
     * 
     * @param manager
     * @param tour
     */
    protected void deleteSuiviTour(ManagerInjector manager, Tour tour)
            throws TopiaException {
        // The camion's societe is read for the log message only when debug logging is enabled.
        SuiviTour suiviTour = tour.getSuiviTour();
        Camion camion = tour.getCamion();

        if ( log.isDebugEnabled() ) {
            log.debug("Suppression des suivis pour le tour n°" + tour.getNumero() +
                " pour une date de livraison le " + tour.getDateLivraison()+
                " pour le camion " + camion.getSociete().getCode() + '-' + camion.getCode());
        }

        // Children are deleted before their parents. Each SuiviEtape goes after its CREtape, and
        // each SuiviUsine after its SuiviLigneProduit entries and its CRUsine. The CRTour goes
        // next and the SuiviTour last.
        if (suiviTour != null) {

            CREtapeDAO crEtapeDAO = SandraDAOHelper.getCREtapeDAO(manager
                    .getTransaction());
            SuiviEtapeDAO suiviEtapeDAO = SandraDAOHelper
                    .getSuiviEtapeDAO(manager.getTransaction());
            SuiviLigneProduitDAO suiviLigneProduitDAO = SandraDAOHelper
                    .getSuiviLigneProduitDAO(manager.getTransaction());
            SuiviUsineDAO suiviUsineDAO = SandraDAOHelper.getSuiviUsineDAO(manager.getTransaction());
            CRUsineDAO crUsineDAO = SandraDAOHelper.getCRUsineDAO(manager
                    .getTransaction());
            CRTourDAO crTourDAO = SandraDAOHelper.getCRTourDAO(manager
                    .getTransaction());
            SuiviTourDAO suiviTourDAO = SandraDAOHelper
                    .getSuiviTourDAO(manager.getTransaction());

            for (SuiviEtape suiviEtape : suiviTour.getSuiviEtapes()) {
                CREtape cr = suiviEtape.getCREtape();
                if (cr != null) {
                    crEtapeDAO.delete(cr);
                }
                suiviEtapeDAO.delete(suiviEtape);
            }

            for (SuiviUsine suiviUsine : suiviTour.getSuiviUsines()) {
                for (SuiviLigneProduit suiviLigneProduit : suiviUsine
                        .getSuiviLigneProduit()) {
                    suiviLigneProduitDAO.delete(suiviLigneProduit);
                }
                CRUsine cr = suiviUsine.getCRUsine();
                if (cr != null) {
                    crUsineDAO.delete(cr);
                }
                suiviUsineDAO.delete(suiviUsine);
            }

            CRTour cr = suiviTour.getCRTour();
            if (cr != null) {
                crTourDAO.delete(cr);
            }
            suiviTourDAO.delete(suiviTour);
        }
    }

    /** @param commandeCommentaireIsModif the commandeCommentaireIsModif to set */
    public void setCommandeCommentaireIsModif(boolean commandeCommentaireIsModif) {
        // Must be called after clear and before inject to affect that line, since clear resets the
        // flag.
        this.commandeCommentaireIsModif = commandeCommentaireIsModif;
    }

}
