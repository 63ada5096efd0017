package com.zalnevo.sandra.ibu.injector;

import com.zalnevo.sandra.SandraDAOHelper;
import com.zalnevo.sandra.entities.Camion;
import com.zalnevo.sandra.entities.CamionDAO;
import com.zalnevo.sandra.ibu.csv.bean.Ibu;
import com.zalnevo.sandra.ibu.csv.bean.IbuCamion;
import com.zalnevo.sandra.ibu.manager.Injector;
import com.zalnevo.sandra.ibu.manager.ManagerInjector;

import org.apache.commons.lang3.StringUtils;
import org.melravel.topia.TopiaException;

/**
 * Finds or creates the camion by its code within the manager's société; a new camion is active.
 */
public class InjectorCamion implements Injector {

    /**
     * The last camion injected. It is null after clear() until the next inject.
     */
    protected Camion camion;

    /**
     * @return the camion
     */
    @Override
    public Camion getObject() {
        return this.camion;
    }

    /**
     * Clears the object.
     */
    @Override
    public void clear() {
        this.camion = null;
    }

    /**
     * The société must already be set on the manager. A line without camion code fails: the tour,
     * its key and the camion user all need the camion.
     */
    @Override
    public void inject(ManagerInjector manager, Ibu ibu) throws TopiaException {
        if (StringUtils.isEmpty(ibu.getCamionCode())) {
            throw new TopiaException("No camion code for commande " + ibu.getCommandeCode());
        }
        // Both overloads go through findOrCreate, so a camion first met on an Ibu line is the same
        // entity that a camion row updates later.
        this.camion = findOrCreate(manager, ibu.getCamionCode());
    }

    /**
     * The société and the transporteur must already be set on the manager. The compartments and
     * the transporteur are overwritten on every record.
     */
    public void inject(ManagerInjector manager, IbuCamion ibuCamion) throws TopiaException {
        this.camion = findOrCreate(manager, ibuCamion.getCode());
        this.camion.setNombreCompartiments(ibuCamion.getNbCompartiment());
        this.camion.setTransporteur(manager.getTransporteur());

        // an associated camion is listed by its main camion
        if (StringUtils.isNotEmpty(ibuCamion.getCodePrincipal())) {
            // A main camion not yet known is created here. It is active but has no compartments or
            // transporteur until its own row is read.
            Camion principal = findOrCreate(manager, ibuCamion.getCodePrincipal());
            if (principal.getCamionsAssocies() == null
                    || !principal.getCamionsAssocies().contains(this.camion)) {
                principal.addCamionsAssocies(this.camion);
            }
        }
    }

    protected Camion findOrCreate(ManagerInjector manager, String code) throws TopiaException {
        CamionDAO camionDAO = SandraDAOHelper.getCamionDAO(manager.getTransaction());
        // The key is code plus société, so the same code in two sociétés gives two camions.
        Camion result = camionDAO.findByNaturalId(code, manager.getSociete());
        // create if no exists; a new camion is active
        if (result == null) {
            result = camionDAO.createByNaturalId(code, manager.getSociete());
            result.setActif(true);
        }
        return result;
    }
}
