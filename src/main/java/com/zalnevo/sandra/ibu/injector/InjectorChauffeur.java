package com.zalnevo.sandra.ibu.injector;

import com.zalnevo.sandra.SandraDAOHelper;
import com.zalnevo.sandra.entities.Camion;
import com.zalnevo.sandra.entities.CamionDAO;
import com.zalnevo.sandra.entities.Chauffeur;
import com.zalnevo.sandra.entities.ChauffeurDAO;
import com.zalnevo.sandra.ibu.csv.bean.Ibu;
import com.zalnevo.sandra.ibu.csv.bean.IbuChauffeur;
import com.zalnevo.sandra.ibu.manager.Injector;
import com.zalnevo.sandra.ibu.manager.ManagerInjector;

import org.apache.commons.lang3.StringUtils;
import org.melravel.topia.TopiaException;

/**
 * Finds or creates the chauffeur by its code, which is unique across sociétés.
 */
public class InjectorChauffeur implements Injector {

    protected Chauffeur chauffeur;

    /**
     * @return the chauffeur, or null when the line gives none
     */
    @Override
    public Chauffeur getObject() {
        return this.chauffeur;
    }

    /**
     * Clears the object.
     */
    @Override
    public void clear() {
        this.chauffeur = null;
    }

    /**
     * The tour's default chauffeur; a line without chauffeur code leaves it null.
     */
    @Override
    public void inject(ManagerInjector manager, Ibu ibu) throws TopiaException {
        if (StringUtils.isEmpty(ibu.getChauffeurCode())) {
            this.chauffeur = null;
        } else {
            // A chauffeur first met on an Ibu line is created with its code only. Its trigramme
            // and names come from the chauffeur rows.
            this.chauffeur = findOrCreate(manager, ibu.getChauffeurCode());
        }
    }

    /**
     * Names are overwritten on every record. The camions CAM1 to CAM6 (codes within the manager's
     * société) get the chauffeur among their default chauffeurs; an unknown camion fails the
     * record.
     */
    public void inject(ManagerInjector manager, IbuChauffeur ibuChauffeur) throws TopiaException {
        this.chauffeur = findOrCreate(manager, ibuChauffeur.getCode());
        this.chauffeur.setTrigramme(ibuChauffeur.getTrigramme());
        this.chauffeur.setNom(ibuChauffeur.getNom());
        this.chauffeur.setPrenom(ibuChauffeur.getPrenom());

        CamionDAO camionDAO = SandraDAOHelper.getCamionDAO(manager.getTransaction());
        // Six fixed columns. Empty ones are skipped, so a chauffeur may be linked to fewer
        // camions.
        String[] camionCodes = {ibuChauffeur.getCamion1(), ibuChauffeur.getCamion2(),
                ibuChauffeur.getCamion3(), ibuChauffeur.getCamion4(), ibuChauffeur.getCamion5(),
                ibuChauffeur.getCamion6()};
        for (String camionCode : camionCodes) {
            if (StringUtils.isNotEmpty(camionCode)) {
                // Camions are never created here, so the camion rows must be loaded before the
                // chauffeur rows.
                Camion camion = camionDAO.findByNaturalId(camionCode, manager.getSociete());
                if (camion == null) {
                    throw new TopiaException("Camion " + ibuChauffeur.getSociete() + "-" + camionCode + " not found");
                }
                // addDefautChauffeurs links both sides
                if (camion.getDefautChauffeurs() == null || !camion.getDefautChauffeurs().contains(this.chauffeur)) {
                    // Links are only added. A camion dropped from a later row keeps this
                    // chauffeur.
                    camion.addDefautChauffeurs(this.chauffeur);
                }
            }
        }
    }

    protected Chauffeur findOrCreate(ManagerInjector manager, String code) throws TopiaException {
        ChauffeurDAO chauffeurDAO = SandraDAOHelper.getChauffeurDAO(manager.getTransaction());
        // The code alone is the key, so chauffeur rows of any société reach the same entity.
        Chauffeur result = chauffeurDAO.findByNaturalId(code);
        // create if no exists
        if (result == null) {
            result = chauffeurDAO.createByNaturalId(code);
        }
        return result;
    }
}
