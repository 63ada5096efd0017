package com.zalnevo.sandra.services;

import static org.junit.Assert.assertEquals;

import com.zalnevo.sandra.entities.trace.CompteursKm;

import java.util.Date;
import java.util.List;

import org.junit.Test;

/**
 * S6: a truck sends its km counter at a factory.
 */
public class SuiviKmCounterIT extends TruckTestSupport {

    /** The counter is stored once for a truck, a factory and an exit date. */
    @Test
    public void counterStoredOnce() throws Exception {
        Date sortie = new Date();
        // Entry one hour, 3600000 ms, before exit.
        Date entree = new Date(sortie.getTime() - 3600000);

        serviceSuivi.addCompteurKm(code + "U", code + "K1", code, entree, sortie, 12345);
        // Same truck, factory and exit date: the second counter, 12346, is dropped, and the first
        // one, 12345, stays.
        serviceSuivi.addCompteurKm(code + "U", code + "K1", code, entree, sortie, 12346);

        reopen();
        List<CompteursKm> compteurs = transaction.findAll("FROM " + CompteursKm.class.getName()
                + " compteurs WHERE compteurs.camion = :camion", "camion", camion("K1"));
        assertEquals(1, compteurs.size());
        assertEquals(12345, compteurs.get(0).getCompteur());
        assertEquals(code + "U", compteurs.get(0).getUsine().getCode());
        assertEquals(sortie, compteurs.get(0).getDateSortie());
    }
}
