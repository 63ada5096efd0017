/*
 * Resolves the carrier for an import row. For a general Ibu row it takes the carrier already
 * attached to the manager's truck, with no lookup or creation. For carrier and truck rows it
 * searches by code within the manager's current company, and creates a carrier with that code and
 * company when none matches. The result is held until clear().
 */
package com.zalnevo.sandra.ibu.injector;

import com.zalnevo.sandra.SandraDAOHelper;
import com.zalnevo.sandra.entities.Transporteur;
import com.zalnevo.sandra.entities.TransporteurDAO;
import com.zalnevo.sandra.ibu.csv.bean.Ibu;
import com.zalnevo.sandra.ibu.csv.bean.IbuCamion;
import com.zalnevo.sandra.ibu.csv.bean.IbuTransporteur;
import com.zalnevo.sandra.ibu.manager.Injector;
import com.zalnevo.sandra.ibu.manager.ManagerInjector;

import org.melravel.topia.TopiaException;

public class InjectorTransporteur implements Injector {
    
    protected Transporteur transporteur;
    
    /**
     * @return le transporteur
     */
    @Override
    public Transporteur getObject() {
        return this.transporteur;
    }
    
    /**
     * Nettoie lobjet
     */
    @Override
    public void clear(){
        this.transporteur = null;
    }
    
    @Override
    public void inject(ManagerInjector manager, Ibu ibu) throws TopiaException {
        // Relies on the manager having resolved the truck first; the carrier is whatever that
        // truck currently references.
        this.transporteur = manager.getCamion().getTransporteur();
    }
    
    public void inject(ManagerInjector manager, IbuTransporteur ibuTransporteur) throws TopiaException {
        TransporteurDAO transporteurDAO = SandraDAOHelper.getTransporteurDAO(manager.getTransaction());
        // The search is scoped to the company, so one code under two companies gives two distinct
        // carriers; manager.getSociete() must be set before this call.
        this.transporteur = transporteurDAO.findByProperties(
                "code", ibuTransporteur.getCode(),
                "societe", manager.getSociete());
        //Si le transporteur n'existe pas on le crée
        if (this.transporteur == null) {
            this.transporteur = transporteurDAO.create();
            this.transporteur.setCode(ibuTransporteur.getCode());
            this.transporteur.setSociete(manager.getSociete());
        }
        // The name is overwritten for found and newly created carriers alike.
        this.transporteur.setName(ibuTransporteur.getName());
    }
    
    /**
     * A truck row carries only the carrier code, so an existing carrier's name is left as it is.
     */
    public void inject(ManagerInjector manager, IbuCamion ibuCamion) throws TopiaException {
        TransporteurDAO transporteurDAO = SandraDAOHelper.getTransporteurDAO(manager.getTransaction());
        this.transporteur = transporteurDAO.findByProperties(
                "code", ibuCamion.getTransporteur(),
                "societe", manager.getSociete());
        //Si le transporteur n'existe pas on le crée
        if (this.transporteur == null) {
            this.transporteur = transporteurDAO.create();
            this.transporteur.setCode(ibuCamion.getTransporteur());
            this.transporteur.setSociete(manager.getSociete());
        }
    }
    
}
