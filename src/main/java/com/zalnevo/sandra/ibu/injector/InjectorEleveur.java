package com.zalnevo.sandra.ibu.injector;

import com.zalnevo.sandra.SandraDAOHelper;
import com.zalnevo.sandra.entities.Eleveur;
import com.zalnevo.sandra.entities.EleveurDAO;
import com.zalnevo.sandra.entities.InfoAccess;
import com.zalnevo.sandra.entities.InfoAccessDAO;
import com.zalnevo.sandra.ibu.csv.bean.Ibu;
import com.zalnevo.sandra.ibu.manager.Injector;
import com.zalnevo.sandra.ibu.manager.ManagerInjector;

import org.apache.commons.lang3.StringUtils;
import org.melravel.topia.TopiaException;

/**
 * Finds or creates the eleveur by its code within the manager's société, and the silo of the
 * line's product among its active silos.
 */
public class InjectorEleveur implements Injector {

    /**
     * Set by inject and kept until clear().
     */
    protected Eleveur eleveur;

    /** Silo of the line's product, null when the line names none. */
    protected InfoAccess silo;

    /**
     * @return the eleveur
     */
    @Override
    public Eleveur getObject() {
        return this.eleveur;
    }

    /**
     * @return the silo named by the line, or null
     */
    public InfoAccess getSilo() {
        return this.silo;
    }

    /**
     * Clears the objects.
     */
    @Override
    public void clear() {
        this.eleveur = null;
        this.silo = null;
    }

    /**
     * The société must already be set on the manager. A new eleveur gets its access (accesEleveur,
     * which the services expect on every eleveur) and is handed to the manager for the duplicate
     * check. The eleveur's fields are overwritten on every line.
     */
    @Override
    public void inject(ManagerInjector manager, Ibu ibu) throws TopiaException {
        EleveurDAO eleveurDAO = SandraDAOHelper.getEleveurDAO(manager.getTransaction());
        InfoAccessDAO infoAccessDAO = SandraDAOHelper.getInfoAccessDAO(manager.getTransaction());

        // The key is société then code, so the same code in two sociétés gives two eleveurs.
        this.eleveur = eleveurDAO.findByNaturalId(manager.getSociete(), ibu.getEleveurCode());
        // create if no exists
        if (this.eleveur == null) {
            this.eleveur = eleveurDAO.createByNaturalId(manager.getSociete(), ibu.getEleveurCode());
            this.eleveur.setAccesEleveur(infoAccessDAO.create());
            // Only new eleveurs are handed over. One found by code is not checked again.
            manager.addCreatedEleveur(this.eleveur);
        }
        // These fields are set on every line even when the column is blank, so a blank value
        // replaces what was stored.
        this.eleveur.setRaisonSociale(ibu.getEleveurRaisonSociale());
        this.eleveur.setAdresse(ibu.getEleveurAdresse());
        this.eleveur.setCodePostal(ibu.getEleveurCodePostal());
        this.eleveur.setVille(ibu.getEleveurVille());
        this.eleveur.setTelephone(ibu.getEleveurTelephone());
        this.eleveur.setMobile(ibu.getEleveurMobile());
        this.eleveur.setEmail(ibu.getEleveurEmail());
        this.eleveur.setCodeINSEE(ibu.getEleveurCodeINSEE());
        this.eleveur.setContrainteHoraire(ibu.getEleveurContrainteHoraire());

        // The silo is found by name (nomAcces); a deleted silo of that name is not reused.
        this.silo = null;
        String nomSilo = ibu.getProduitSilo();
        if (StringUtils.isNotEmpty(nomSilo)) {
            for (InfoAccess accesSilo : this.eleveur.getActiveAccesSilo()) {
                if (nomSilo.equals(accesSilo.getNomAcces())) {
                    this.silo = accesSilo;
                    // When several active silos share the name, the first one found wins.
                    break;
                }
            }
            if (this.silo == null) {
                // A new silo gets only its name here before being attached to the eleveur.
                this.silo = infoAccessDAO.create();
                this.silo.setNomAcces(nomSilo);
                this.eleveur.addAccesSilos(this.silo);
            }
        }
    }
}
