package com.zalnevo.sandra.entities;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Concrete Eleveur; adds the values computed from the stored properties.
 */
public class EleveurImpl extends EleveurAbstract {

    private static final long serialVersionUID = 2305846473195630972L;

    /**
     * The name of an eleveur is its raison sociale.
     */
    @Override
    public String getNom() {
        return getRaisonSociale();
    }

    /**
     * Every silo access not marked INFOACCESS_SUPPR, locked ones included. Never null; the list is
     * a copy, so changing it leaves accesSilos as it is.
     */
    @Override
    public Collection<InfoAccess> getActiveAccesSilo() {
        Collection<InfoAccess> result = new ArrayList<InfoAccess>();
        if (getAccesSilos() != null) {
            for (InfoAccess silo : getAccesSilos()) {
                // Null entries are skipped, so callers never get a null element.
                if (silo != null && silo.getEtat() != InfoAccessEtat.INFOACCESS_SUPPR) {
                    result.add(silo);
                }
            }
        }
        return result;
    }

    /**
     * The highest (worst) level among the eleveur access and its active silos. Without an eleveur
     * access, the eleveur's own niveauSecurite is the starting value.
     */
    @Override
    public int getGloabalNiveauSecurite() {
        InfoAccess acces = getAccesEleveur();
        // Example: access level 2, own niveauSecurite 5, active silo levels 1 and 3 gives 3; the
        // own 5 is ignored because an eleveur access exists. Deleted silos never raise the result.
        int result = acces != null ? acces.getNiveauSecurite() : getNiveauSecurite();
        for (InfoAccess silo : getActiveAccesSilo()) {
            result = Math.max(result, silo.getNiveauSecurite());
        }
        return result;
    }

}
