/*
 * Finds or creates the delivery tour that matches an import row's delivery date and tour number
 * for the manager's current truck, then refreshes its comment, default driver and loading date
 * from the row. SynchNumberManager receives a CREATE notice for a new tour. It receives a MODIF
 * notice for an existing tour whose comment or default driver differs from the incoming value, or
 * when the manager reports a newly created order, or when commandeActifChange was set. The
 * comparisons run before the final setters, so they compare stored values against incoming ones;
 * clear() resets both the tour and the flag between rows.
 */
package com.zalnevo.sandra.ibu.injector;

import com.zalnevo.sandra.SandraDAOHelper;
import com.zalnevo.sandra.entities.Tour;
import com.zalnevo.sandra.entities.TourDAO;
import com.zalnevo.sandra.entities.TourTypeModif;
import com.zalnevo.sandra.ibu.csv.bean.Ibu;
import com.zalnevo.sandra.ibu.manager.Injector;
import com.zalnevo.sandra.ibu.manager.ManagerInjector;
import com.zalnevo.sandra.ibu.manager.SynchNumberManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.melravel.topia.TopiaException;

public class InjectorTour implements Injector {
    
    private final Log log = LogFactory.getLog(InjectorTour.class);
    protected Tour tour;
    
    /** Set by InjectorCommande when the order's active state changed; it forces a MODIF notice. */
    protected boolean commandeActifChange = false;
    
    /**
     * @return la tournée
     */
    @Override
    public Tour getObject() {
        return this.tour;
    }
    
    /**
     * Nettoie lobjet
     */
    @Override
    public void clear(){
        this.tour = null;
        this.commandeActifChange = false;
    }
    
    /**
     * Must be called before inject for the flag to affect the notice; only clear() sets it back to
     * false.
     */
    public void setCommandeActifChange(boolean commandeActifChange) {
        this.commandeActifChange = commandeActifChange;
    }
    
    @Override
    public void inject(ManagerInjector manager, Ibu ibu) throws TopiaException {
        TourDAO tourDAO = SandraDAOHelper.getTourDAO(manager.getTransaction());
        // The truck is part of the key, so the same date and number on two trucks give two tours;
        // manager.getCamion() must already be resolved, since its id is also read for every
        // notice.
        this.tour = tourDAO.findByProperties(
                "dateLivraison", ibu.getTourDateLivraison(), 
                "numero", ibu.getTourNumero(),
                "camion", manager.getCamion());
        if (this.tour == null) {
            // create if no exists
            this.tour = tourDAO.create();
            this.tour.setDateLivraison(ibu.getTourDateLivraison());
            this.tour.setNumero(ibu.getTourNumero());
            this.tour.setCamion(manager.getCamion());
            // a new tour is active: the tour searches keep only active tours
            this.tour.setActif(true);
            
            // on signal une creation de tour
            SynchNumberManager.notifyTourChange(manager.getTransaction(), this.tour.getTopiaId(), 
                                                manager.getCamion().getTopiaId(), TourTypeModif.CREATE);
            if (log.isDebugEnabled())
                log.debug("[InjectorTour] Creating create log for tour : "+this.tour.getTopiaId()
                + " and camion : "+manager.getCamion().getTopiaId());
        } else {
            boolean modif = false;
            // Null-aware inequality: stored null with incoming "A" counts as a change, stored "A"
            // with incoming null also does, and both null does not.
            if((this.tour.getCommentaire() == null && ibu.getTourCommentaire() != null)
                    || (this.tour.getCommentaire() != null
                        && !this.tour.getCommentaire().equals(ibu.getTourCommentaire()))){
                modif = true;
            }
            // The driver is compared with the entity's equals(), using the same null rules as the
            // comment.
            if((this.tour.getDefautChauffeur() == null && manager.getChauffeur() != null) 
                    || (this.tour.getDefautChauffeur() != null
                        && !this.tour.getDefautChauffeur().equals(manager.getChauffeur()))){
                modif = true;
            }
            //On force la modif si une commande a été rajoutée ou (dés)activée
            if(manager.isCommandeCreated() || commandeActifChange){
                modif = true;
            }
            if(modif){
                SynchNumberManager.notifyTourChange(manager.getTransaction(), this.tour.getTopiaId(), 
                                                    manager.getCamion().getTopiaId(), TourTypeModif.MODIF);
            }
        }
        
        // These setters run on both branches, so a new tour gets its values right after its CREATE
        // notice, and an existing tour is overwritten even when no notice was sent.
        this.tour.setCommentaire(ibu.getTourCommentaire());
        this.tour.setDefautChauffeur(manager.getChauffeur());
        // The loading date is never compared, so a change to it alone sends no MODIF notice.
        this.tour.setDateChargement(ibu.getTourChargement());
    }
    
}
