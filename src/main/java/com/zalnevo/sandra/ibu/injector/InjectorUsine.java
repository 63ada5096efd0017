/*
 * Finds a plant by code and creates one when the code is unknown. The Ibu overload only ensures
 * the plant exists. The IbuUsine overload also copies address, postal code and city from the row,
 * and does so on every call, whether the plant was found or created. The result is held until
 * clear().
 */
package com.zalnevo.sandra.ibu.injector;

import com.zalnevo.sandra.SandraDAOHelper;
import com.zalnevo.sandra.entities.Usine;
import com.zalnevo.sandra.entities.UsineDAO;
import com.zalnevo.sandra.ibu.csv.bean.Ibu;
import com.zalnevo.sandra.ibu.csv.bean.IbuUsine;
import com.zalnevo.sandra.ibu.manager.Injector;
import com.zalnevo.sandra.ibu.manager.ManagerInjector;

import org.melravel.topia.TopiaException;

public class InjectorUsine implements Injector {
    
    protected Usine usine;
    
    /**
     * @return l'usine
     */
    @Override
    public Usine getObject() {
        return this.usine;
    }
    
    /**
     * Nettoie lobjet
     */
    @Override
    public void clear(){
        this.usine = null;
    }
    
    @Override
    public void inject(ManagerInjector manager, Ibu ibu) throws TopiaException {
        UsineDAO usineDAO = SandraDAOHelper.getUsineDAO(manager.getTransaction());
        this.usine = usineDAO.findByCode(ibu.getUsineCode());
        //Si l'usine n'existe pas on la crée
        if (this.usine == null) {
            this.usine = usineDAO.create();
            this.usine.setCode(ibu.getUsineCode());
        }
    }
    
    public void inject(ManagerInjector manager, IbuUsine ibuUsine) throws TopiaException {
        UsineDAO usineDAO = SandraDAOHelper.getUsineDAO(manager.getTransaction());
        this.usine = usineDAO.findByCode(ibuUsine.getCode());
        //Si l'usine n'existe pas on la crée
        if (this.usine == null) {
            this.usine = usineDAO.create();
            this.usine.setCode(ibuUsine.getCode());
        }
        // These three fields are overwritten with whatever the row holds, even on an existing
        // plant.
        this.usine.setAdresse(ibuUsine.getAdresse());
        this.usine.setCodePostal(ibuUsine.getCodePostal());
        this.usine.setVille(ibuUsine.getVille());
    }
    
}
