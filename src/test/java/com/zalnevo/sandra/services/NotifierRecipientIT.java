/*
 * Checks that recipients of a cron are added and removed by address, and that adding one to an
 * unknown cron throws error.service.cron.unfound.
 */
package com.zalnevo.sandra.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.zalnevo.sandra.entities.notifier.Cron;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

/**
 * N5: the recipients of a cron.
 */
public class NotifierRecipientIT extends NotifierTestSupport {

    @Test
    public void recipients() throws Exception {
        Cron cron = saveCron("cron", null);
        serviceNotifier.saveRecepient(null, cron.getTopiaId(), "other@localhost");
        // saveCron already added recipient, so after adding other@localhost and removing it, only
        // other@localhost is left.
        serviceNotifier.deleteRecipient(null, cron.getTopiaId(), recipient);

        assertEquals(Arrays.asList("other@localhost"),
                new ArrayList<String>(serviceNotifier.getCron(null, cron.getTopiaId()).getRecipients()));
        try {
            serviceNotifier.saveRecepient(null, code, recipient);
            fail("A recipient is added to an unknown cron");
        } catch (LogicException e) {
            assertEquals("error.service.cron.unfound", e.getMessage());
        }
    }
}
