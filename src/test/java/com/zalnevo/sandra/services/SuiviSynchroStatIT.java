package com.zalnevo.sandra.services;

import static org.junit.Assert.assertEquals;

import com.zalnevo.sandra.entities.UserIndicateurs;

import org.junit.Test;

/**
 * S5: a truck sends the statistics of a synchronisation, counted on its user.
 */
public class SuiviSynchroStatIT extends TruckTestSupport {

    /** A wifi synchronisation counts its bytes and its failed synchronisations but one. */
    @Test
    public void wifi() throws Exception {
        // The arguments 0 and false pick the wifi counters, where the GPRS test passes 1 and true;
        // 100 bytes are sent and 200 received.
        UserIndicateurs returned = serviceSuivi.updateSynchroStat(0, false, 100, 200, 3, 1);

        // The counters are read back through another service, so the test checks what was stored
        // and not only the returned object.
        UserIndicateurs stored = serviceWeb.getUserIndicateurs(null, returned.getTopiaId());
        assertEquals(login, stored.getTaasUser().getLogin());
        assertEquals(1, stored.getNbSynchWifi());
        assertEquals(0, stored.getNbSynchGPRS());
        assertEquals(100, stored.getNbOctetsSendWifi());
        assertEquals(200, stored.getNbOctetsReceivedWifi());
        assertEquals(1, stored.getNbSynchKo());
    }

    /** A GPRS synchronisation counts its bytes apart; all synchronisations ok count no failure. */
    @Test
    public void gprs() throws Exception {
        serviceSuivi.updateSynchroStat(1, true, 10, 20, 2, 2);
        // The second send adds to the first: 10 + 5 = 15 bytes sent, 20 + 5 = 25 received, and 2
        // synchronisations.
        UserIndicateurs returned = serviceSuivi.updateSynchroStat(1, true, 5, 5, 2, 2);

        UserIndicateurs stored = serviceWeb.getUserIndicateurs(null, returned.getTopiaId());
        assertEquals(2, stored.getNbSynchGPRS());
        assertEquals(15, stored.getNbOctetsSendGPRS());
        assertEquals(25, stored.getNbOctetsReceivedGPRS());
        assertEquals(0, stored.getNbOctetsSendWifi());
        // Each send reports 2 of 2, so no failure is counted and the wifi counters stay at 0.
        assertEquals(0, stored.getNbSynchKo());
    }
}
