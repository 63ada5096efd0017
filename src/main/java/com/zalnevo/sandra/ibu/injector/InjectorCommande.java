/*
 * Applies one row's order data inside the manager's transaction and signals sibling injectors
 * about what changed. inject finds or creates the Commande by code and compares the stored comment
 * with the incoming one. It then derives the active flag from the truck code and finally writes
 * the comment and time constraint. The change flags are set on the InjectorLigneProduit and
 * InjectorTour instances held by the same manager. clear must run between rows, because
 * commandeCreated is reset only there.
 */
package com.zalnevo.sandra.ibu.injector;

import com.zalnevo.sandra.SandraDAOHelper;
import com.zalnevo.sandra.entities.Commande;
import com.zalnevo.sandra.entities.CommandeDAO;
import com.zalnevo.sandra.ibu.ModifsCollector;
import com.zalnevo.sandra.ibu.csv.bean.Ibu;
import com.zalnevo.sandra.ibu.manager.Injector;
import com.zalnevo.sandra.ibu.manager.ManagerInjector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.melravel.topia.TopiaException;

/**
 * Finds or creates the Commande named by the row's code. It reports comment changes to
 * InjectorLigneProduit and active-state changes to InjectorTour.
 */
public class InjectorCommande implements Injector {

    final private Log log = LogFactory.getLog(InjectorCommande.class);
    
    protected Commande commande;
    
    /**
     * Set to true only when inject had to create the Commande; read through isCommandeCreated.
     */
    protected boolean commandeCreated = false;
    
    @Override
    public Commande getObject() {
        return commande;
    }
    
    public boolean isCommandeCreated() {
        return commandeCreated;
    }

    @Override
    public void clear() {
        commande = null;
        commandeCreated = false;
    }

    @Override
    public void inject(ManagerInjector manager, Ibu ibu) throws TopiaException {

        CommandeDAO commandeDAO = SandraDAOHelper.getCommandeDAO(manager.getTransaction());

        String commandeCode = ibu.getCommandeCode();
        
        commande = commandeDAO.findByNaturalId(commandeCode);
        if (commande == null) {
            commande = commandeDAO.createByNaturalId(commandeCode);
            commandeCreated = true;
        }
        
        // The comparison runs before setCommentaire at the end, so it still sees the stored
        // comment. Writing first would make old and new always equal.
        ModifsCollector modifsCollector = new ModifsCollector();
        
        // Test commentaire
        modifsCollector.add(Commande.class, "commentaire",
                commande.getCommentaire(), ibu.getCommandeCommentaire());
        if (modifsCollector.isModified()) {
            manager.getInjector(InjectorLigneProduit.class).setCommandeCommentaireIsModif(true);
        }
        
        //Test actif
        boolean wasActif = commande.isActif();
        // A truck code of exactly "GUI" marks the order inactive. Any other code, including null,
        // makes it active.
        if ("GUI".equals(ibu.getCamionCode())) {
            commande.setActif(false);
        } else {
            commande.setActif(true);
        }
        ModifsCollector modifsActifCollector = new ModifsCollector();
        // wasActif was captured before the set above, so InjectorTour is flagged only on a real
        // flip. For example, an active order whose truck becomes GUI goes from true to false.
        modifsActifCollector.add(Commande.class, "actif",
                wasActif, commande.isActif());
        if (modifsActifCollector.isModified()) {
            manager.getInjector(InjectorTour.class).setCommandeActifChange(true);
        }
        
        // These writes come last so the comment comparison above is not affected.
        commande.setCommentaire(ibu.getCommandeCommentaire());
        commande.setContrainteHoraire(ibu.getCommandeMoment());
    }
}
