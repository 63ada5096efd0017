/*
 * Attaches an InfoChargement to the manager's current LigneProduit, creating one when absent. It
 * then copies the IBU line's loading date, compartments and delivered quantity into it. Before
 * copying, it compares those values with the stored ones and records the outcome in the notifier
 * flag, which isInfoChargementChanged reads until clear drops the field.
 */
package com.zalnevo.sandra.ibu.injector;

import com.zalnevo.sandra.SandraDAOHelper;
import com.zalnevo.sandra.entities.InfoChargement;
import com.zalnevo.sandra.entities.InfoChargementDAO;
import com.zalnevo.sandra.ibu.csv.bean.Ibu;
import com.zalnevo.sandra.ibu.manager.Injector;
import com.zalnevo.sandra.ibu.manager.ManagerInjector;

import org.melravel.topia.TopiaException;

/**
 * Inject IBU for InfoChargement.
 */
public class InjectorInfoChargement implements
        Injector {

    /** InfoChargement create by injector. */
    protected InfoChargement infoChargement;

    @Override
    public InfoChargement getObject() {
        return infoChargement;
    }

    @Override
    public void clear() {
        infoChargement = null;
    }

    /**
     * True when the last inject found a change (the value given to setNotifier), until clear.
     */
    public boolean isInfoChargementChanged() {
        return infoChargement != null && infoChargement.isNotifier();
    }

    @Override
    public void inject(ManagerInjector manager, Ibu ibu) throws TopiaException {
        // Once changed is true the later checks are skipped, and a newly created InfoChargement
        // counts as changed without any comparison.
        boolean changed = false;
        InfoChargementDAO chargementDAO = SandraDAOHelper
                .getInfoChargementDAO(manager.getTransaction());
        infoChargement = manager.getLigneProduit().getInfoChargement();
        
        if (infoChargement == null) {
            infoChargement = chargementDAO.create();
            infoChargement.setLigneProduit(manager.getLigneProduit());
            manager.getLigneProduit().setInfoChargement(infoChargement);
            changed = true;
        }

        // check for changes;
        if (!changed && ibu.getChargementDate() != null
                && !ibu.getChargementDate().equals(infoChargement.getDate())) {
            changed = true;
        }
        if (!changed && ibu.getChargementCompartiments() != null
                && !ibu.getChargementCompartiments().equals(
                        infoChargement.getCompartiments())) {
            changed = true;
        }

        // The quantities are compared with != as plain values, so stored 10 against delivered 12
        // marks the line changed.
        if (!changed && infoChargement.getQuantite() != ibu.getProduitQuantiteLivree()) {
            changed = true;
        }
        infoChargement.setNotifier(changed);

        infoChargement.setDate(ibu.getChargementDate());
        infoChargement.setCompartiments(ibu.getChargementCompartiments());
        infoChargement.setQuantite(ibu.getProduitQuantiteLivree());
    }

}
