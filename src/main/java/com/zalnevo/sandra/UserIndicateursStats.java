package com.zalnevo.sandra;

import com.zalnevo.sandra.entities.Camion;
import com.zalnevo.sandra.entities.Eleveur;
import com.zalnevo.sandra.entities.Etape;
import com.zalnevo.sandra.entities.InfoAccess;
import com.zalnevo.sandra.entities.InfoAccessEtat;
import com.zalnevo.sandra.entities.LigneProduit;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.DateUtils;
import org.melravel.topia.TopiaContext;
import org.melravel.topia.TopiaException;

/**
 * The figures of one camion in the stats mail: the columns of SendStatsNotification.CSV_HEADER
 * from "Clients livrés" to "Silo renseigné pour équipement". They are counted over the breeders
 * of the stops, and the silos of the product lines, of its tours delivered during the last month.
 */
public class UserIndicateursStats {

    protected Camion camion;

    public UserIndicateursStats(Camion camion) {
        this.camion = camion;
    }

    /**
     * @return 20 figures: for the breeders then for the silos, the number delivered, with GPS,
     * with GPS locked, by security level (not filled, green, orange, red, black), filled for
     * access and filled for equipment
     */
    public List<Integer> aquireDatas(TopiaContext transaction) throws TopiaException {
        // A single now bounds both queries, so breeders and silos are counted over the same
        // window.
        Date now = new Date();
        // The window reaches one calendar month back from now, and BETWEEN includes both ends.
        Object[] args = {"camion", camion, "start", DateUtils.addMonths(now, -1), "end", now};
        // DISTINCT makes a breeder served at several stops count once.
        List<Eleveur> eleveurs = transaction.find("SELECT DISTINCT etape.eleveur FROM " + Etape.class.getName()
                + " etape WHERE etape.tour.camion = :camion"
                + " AND etape.tour.dateLivraison BETWEEN :start AND :end", args);
        // Likewise, a silo named on several product lines counts once.
        List<InfoAccess> silos = transaction.find("SELECT DISTINCT produit.silo FROM " + LigneProduit.class.getName()
                + " produit WHERE produit.etape.tour.camion = :camion"
                + " AND produit.etape.tour.dateLivraison BETWEEN :start AND :end", args);

        // The order is fixed: 3 breeder figures and 7 access figures, then the same 10 for silos,
        // 20 in all.
        List<Integer> result = new ArrayList<Integer>();

        // a breeder's GPS is locked past 3 modifications
        int gps = 0;
        int locked = 0;
        List<InfoAccess> accesEleveurs = new ArrayList<InfoAccess>();
        for (Eleveur eleveur : eleveurs) {
            if (eleveur.getTomtomGPS() != null) {
                gps++;
                // The test is strictly more than 3, so a breeder with exactly 3 modifications is
                // not locked. Locked is counted only among breeders with GPS, so it never exceeds
                // gps.
                if (eleveur.getNbTomTomGPSModif() > 3) {
                    locked++;
                }
            }
            // A null access is still added, and addAccessFigures counts it as not filled.
            accesEleveurs.add(eleveur.getAccesEleveur());
        }
        result.add(eleveurs.size());
        result.add(gps);
        result.add(locked);
        addAccessFigures(result, accesEleveurs);

        // a silo's GPS is locked with its state
        gps = 0;
        locked = 0;
        for (InfoAccess silo : silos) {
            if (silo.getGps() != null) {
                gps++;
                // As for breeders, a silo is counted as locked only if it also has GPS.
                if (silo.getEtat() == InfoAccessEtat.INFOACCESS_VERROU) {
                    locked++;
                }
            }
        }
        result.add(silos.size());
        result.add(gps);
        result.add(locked);
        addAccessFigures(result, silos);
        return result;
    }

    /**
     * Adds the numbers of accesses by security level (-1 or none: not filled, 0: green, 1: orange,
     * 2: red, 3: black), then of those filled for access (accesSilo) and for equipment
     * (modeChargement).
     */
    protected void addAccessFigures(List<Integer> result, List<InfoAccess> accesses) {
        int[] levels = new int[5];
        int acces = 0;
        int equipement = 0;
        for (InfoAccess access : accesses) {
            int level = access == null ? -1 : access.getNiveauSecurite();
            // level + 1 is clamped to 0..4: -1 goes to 0, 2 goes to 3, and out-of-range values
            // such as 7 go to 4 and -5 to 0.
            levels[Math.min(Math.max(level + 1, 0), 4)]++;
            if (access != null && StringUtils.isNotBlank(access.getAccesSilo())) {
                acces++;
            }
            if (access != null && StringUtils.isNotBlank(access.getModeChargement())) {
                equipement++;
            }
        }
        for (int level : levels) {
            result.add(level);
        }
        result.add(acces);
        result.add(equipement);
    }
}
