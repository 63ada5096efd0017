/*
 * Finds or creates the company named by an import row and keeps it for the caller. Each inject
 * overload reads the company code from a different row bean, looks it up with the DAO bound to the
 * manager's transaction, and creates a new entity carrying that code when the lookup finds
 * nothing. The entity stays in the societe field until clear() runs, so getObject() returns
 * whatever the last inject produced.
 */
package com.zalnevo.sandra.ibu.injector;

import com.zalnevo.sandra.SandraDAOHelper;
import com.zalnevo.sandra.entities.Societe;
import com.zalnevo.sandra.entities.SocieteDAO;
import com.zalnevo.sandra.ibu.csv.bean.Ibu;
import com.zalnevo.sandra.ibu.csv.bean.IbuCamion;
import com.zalnevo.sandra.ibu.csv.bean.IbuChauffeur;
import com.zalnevo.sandra.ibu.csv.bean.IbuTransporteur;
import com.zalnevo.sandra.ibu.manager.Injector;
import com.zalnevo.sandra.ibu.manager.ManagerInjector;

import org.melravel.topia.TopiaException;

public class InjectorSociete implements Injector {
    
    /**
     * Result of the last inject call; null before any inject and after clear().
     */
    protected Societe societe;
    
    /**
     * @return la société
     */
    @Override
    public Societe getObject() {
        return this.societe;
    }
    
    /**
     * Nettoie lobjet
     */
    @Override
    public void clear(){
        this.societe = null;
    }
    
    @Override
    public void inject(ManagerInjector manager, Ibu ibu) throws TopiaException {
        SocieteDAO societeDAO = SandraDAOHelper.getSocieteDAO(manager.getTransaction());
        // findByCode yields null for an unknown code, which selects the creation branch below.
        this.societe = societeDAO.findByCode(ibu.getSocieteCode());
        //Si la société n'existe pas on la crée
        if (this.societe == null) {
            // Only the code is set on a new company; none of the overloads fills any other company
            // field.
            this.societe = societeDAO.create();
            this.societe.setCode(ibu.getSocieteCode());
        }
    }
    
    public void inject(ManagerInjector manager, IbuCamion ibuCamion) throws TopiaException {
        SocieteDAO societeDAO = SandraDAOHelper.getSocieteDAO(manager.getTransaction());
        this.societe = societeDAO.findByCode(ibuCamion.getSociete());
        //Si la société n'existe pas on la crée
        if (this.societe == null) {
            this.societe = societeDAO.create();
            this.societe.setCode(ibuCamion.getSociete());
        }
    }
    
    public void inject(ManagerInjector manager, IbuChauffeur ibuChauffeur) throws TopiaException {
        SocieteDAO societeDAO = SandraDAOHelper.getSocieteDAO(manager.getTransaction());
        this.societe = societeDAO.findByCode(ibuChauffeur.getSociete());
        //Si la société n'existe pas on la crée
        if (this.societe == null) {
            this.societe = societeDAO.create();
            this.societe.setCode(ibuChauffeur.getSociete());
        }
    }
    
    public void inject(ManagerInjector manager, IbuTransporteur ibuTransporteur) throws TopiaException {
        SocieteDAO societeDAO = SandraDAOHelper.getSocieteDAO(manager.getTransaction());
        this.societe = societeDAO.findByCode(ibuTransporteur.getSociete());
        //Si la société n'existe pas on la crée
        if (this.societe == null) {
            this.societe = societeDAO.create();
            this.societe.setCode(ibuTransporteur.getSociete());
        }
    }
}
