/*
 * Drives cron creation, reading, change and deletion through the remote ServiceNotifier of the
 * signed-in user. error runs a call and returns its exception message, or null when it succeeds,
 * so refusals are asserted by message key. labels collects the labels that getCrons returns with
 * fixed arguments.
 */
package com.zalnevo.sandra.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalnevo.sandra.entities.notifier.Cron;
import com.zalnevo.sandra.entities.notifier.CronImpl;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * N4: crons created, read, changed and deleted by a user.
 */
public class NotifierCronIT extends NotifierTestSupport {

    protected interface Call {
        void run() throws Exception;
    }

    protected String error(Call call) {
        try {
            call.run();
            return null;
        } catch (Exception e) {
            return e.getMessage();
        }
    }

    protected List<String> labels() throws Exception {
        List<String> labels = new ArrayList<String>();
        // Only what this one getCrons call returns is seen. A cron it leaves out would be missing
        // from the labels.
        for (Cron cron : serviceNotifier.getCrons(null, 0, 1000, "label", 0)) {
            labels.add(cron.getLabel());
        }
        return labels;
    }

    @Test
    public void createChangeDelete() throws Exception {
        // The count is taken first, so the test holds with other crons in the database: +1 after
        // saving, back after deleting.
        int count = serviceNotifier.getCronsCount(null);
        Cron cron = saveCron("cron", null);
        // The service sets the author to the signed-in user's topiaId, read in signIn.
        assertEquals(userId, cron.getAuthor());
        assertEquals(count + 1, serviceNotifier.getCronsCount(null));
        assertTrue(labels().contains(code + "cron"));

        cron = serviceNotifier.getCron(null, cron.getTopiaId());
        cron.setLabel(code + "renamed");
        cron.setExpression("0 0 6 * * ?");
        serviceNotifier.saveCron(null, cron);

        Cron read = serviceNotifier.getCron(null, cron.getTopiaId());
        assertEquals(code + "renamed", read.getLabel());
        assertEquals("0 0 6 * * ?", read.getExpression());
        assertEquals(code + "ev", read.getEvent().getType());
        serviceNotifier.deleteCron(null, cron.getTopiaId());
        assertEquals(count, serviceNotifier.getCronsCount(null));
        // cron is reassigned above, so the lambda can only capture the effectively final read.
        assertEquals("error.service.cron.unfound", error(() -> serviceNotifier.getCron(null, read.getTopiaId())));
    }

    @Test
    public void refusedCrons() throws Exception {
        Cron first = saveCron("first", null);
        saveCron("second", null);
        Cron same = new CronImpl();
        same.setLabel(code + "first");
        same.setEvent(event);
        // Both a new cron with an existing label and an existing cron renamed to another's label
        // are refused with the same key.
        assertEquals("error.service.cron.already.exists", error(() -> serviceNotifier.saveCron(null, same)));
        first.setLabel(code + "second");
        assertEquals("error.service.cron.already.exists", error(() -> serviceNotifier.saveCron(null, first)));
        Cron invalid = new CronImpl();
        invalid.setLabel(code + "invalid");
        invalid.setExpression("every day");
        invalid.setEvent(event);
        assertEquals("error.service.cron.expression.invalid", error(() -> serviceNotifier.saveCron(null, invalid)));
    }

    /** A changed cron no longer runs under its former label and expression. */
    @Test
    public void changedCronIsRescheduled() throws Exception {
        // Saved every two seconds, then moved to a 2099 date under a new label. If the old job
        // still ran, it would mail the queued event within the 6 s wait. The expectation is no
        // mail and one queued entry.
        startMail();
        saveTemplate();
        Cron cron = saveCron("cron", "0/2 * * * * ?");
        cron = serviceNotifier.getCron(null, cron.getTopiaId());
        cron.setLabel(code + "yearly");
        cron.setExpression("0 0 0 1 1 ? 2099");
        serviceNotifier.saveCron(null, cron);

        serviceNotifier.notifyEvent(code + "ev", code, "truck", "1.5");

        assertTrue(mails(1, 6000).isEmpty());
        assertEquals(1, queued(cron));
    }
}
