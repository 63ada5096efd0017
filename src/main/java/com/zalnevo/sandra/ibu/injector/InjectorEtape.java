/*
 * Finds or creates the Etape for the current Tour and Eleveur at the IBU line's loading order,
 * then refreshes its Eleveur, state and comment from that line. The Etape stays in the etape field
 * for getObject until clear. It relies on the manager already holding the transaction, Tour and
 * Eleveur for this line.
 */
package com.zalnevo.sandra.ibu.injector;

import com.zalnevo.sandra.SandraDAOHelper;
import com.zalnevo.sandra.entities.Eleveur;
import com.zalnevo.sandra.entities.Etape;
import com.zalnevo.sandra.entities.EtapeDAO;
import com.zalnevo.sandra.ibu.csv.bean.Ibu;
import com.zalnevo.sandra.ibu.manager.Injector;
import com.zalnevo.sandra.ibu.manager.ManagerInjector;

import org.melravel.topia.TopiaException;

/**
 * Inject IBU for Etape.
 */
public class InjectorEtape implements
        Injector {

    /** Etape create by injector. */
    protected Etape etape;

    @Override
    public Etape getObject() {
        return etape;
    }

    @Override
    public void clear() {
        etape = null;
    }

    @Override
    public void inject(ManagerInjector manager, Ibu ibu) throws TopiaException {
        EtapeDAO etapeDAO = SandraDAOHelper.getEtapeDAO(manager
                .getTransaction());
        // get eleveur from manager
        Eleveur eleveur = manager.getEleveur();

        // The lookup key is the triple of loading order, Tour and Eleveur, so the same order under
        // another Eleveur yields a separate Etape.
        etape = etapeDAO.findByProperties("ordre",
                ibu.getProduitOrdreChargement(), "tour", manager.getTour(),
                "eleveur", eleveur);

        if (etape == null) {
            etape = etapeDAO.create();
            etape.setOrdre(ibu.getProduitOrdreChargement());
            etape.setTour(manager.getTour());
            // A new Etape is added to the Tour's collection. It also clears that Tour's suivi
            // records through the InjectorLigneProduit that the manager returns for that class.
            manager.getTour().addEtapes(etape);
            // On supprime les suivi, si c'est une nouvelle etape.
            // Le suivi est supprimé dans l'injecteur LigneProduit
            manager.getInjector(InjectorLigneProduit.class)
                    .deleteSuiviTour(manager, manager.getTour());
        }

        etape.setEleveur(eleveur);
        etape.setEtat(ibu.getCommandeLigneEtat());
        etape.setCommentaire(ibu.getEleveurCommentaire());
    }

}
