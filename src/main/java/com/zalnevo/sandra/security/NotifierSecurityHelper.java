package com.zalnevo.sandra.security;

import com.zalnevo.sandra.entities.Camion;
import com.zalnevo.sandra.entities.Chauffeur;
import com.zalnevo.sandra.entities.Eleveur;
import com.zalnevo.sandra.entities.EleveursDoublons;
import com.zalnevo.sandra.entities.Societe;
import com.zalnevo.sandra.entities.Transporteur;
import com.zalnevo.sandra.entities.Usine;

/**
 * Gives the names of the admin principals: one per profile type, named
 * "admin_" followed by the name of the profile type principal
 * (SecurityHelper.getProfilName), e.g. "admin_societe".
 *
 */
public class NotifierSecurityHelper {

    /**
     * prefix of the admin principal names
     */
    public static final String ADMIN_PREFIX = "admin_";

    /**
     * the profile types
     */
    protected static final Class<?>[] PROFILS = { Societe.class,
            Transporteur.class, Camion.class, Chauffeur.class, Usine.class,
            Eleveur.class, EleveursDoublons.class };

    /**
     * @param profil the profile type chosen for a user: the name of its
     *            principal or the simple name of its class ("societe",
     *            "Societe")
     * @return the admin principal name of that profile type, null if profil
     *         is no profile type
     */
    public static String getAdminProfilValue(String profil) {
        // Only the simple class names of PROFILS match, whatever their case. A null profil matches
        // none.
        for (Class<?> klass : PROFILS) {
            if (klass.getSimpleName().equalsIgnoreCase(profil)) {
                // The name is built from profil in lower case, so "Societe" and "SOCIETE" both
                // give "admin_societe".
                return ADMIN_PREFIX + profil.toLowerCase();
            }
        }
        return null;
    }

    /**
     * @param topiaIdProfil topiaId of a profile entity
     * @return the admin principal name of the profile type of that entity
     */
    public static String getAdminProfilName(String topiaIdProfil) {
        // If the topiaId has no '#', getProfilName throws instead of returning null.
        return ADMIN_PREFIX + SecurityHelper.getProfilName(topiaIdProfil);
    }
}
