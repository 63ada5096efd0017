package com.zalnevo.sandra.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zalnevo.sandra.SandraDAOHelper;
import com.zalnevo.sandra.entities.notifier.Cron;
import com.zalnevo.sandra.notifier.NotifierManager;

import java.util.Date;
import java.util.List;

import javax.mail.internet.MimeMessage;

import org.junit.Test;
import org.melravel.topia.TopiaContext;
import org.quartz.Scheduler;
import org.quartz.impl.StdSchedulerFactory;

/**
 * N1: the notifier started with the application schedules the stored crons and runs them.
 */
public class NotifierStartIT extends NotifierTestSupport {

    /** The host started the notifier: a cron saved with an expression runs and mails its queue. */
    @Test
    public void hostRunsTheCrons() throws Exception {
        startMail();
        saveTemplate();
        // Fires every 2 seconds, so the 20 s wait below leaves the host's scheduler several
        // chances to run it.
        Cron cron = saveCron("cron", "0/2 * * * * ?");

        serviceNotifier.notifyEvent(code + "ev", code, "truck", "1.5");

        List<MimeMessage> mails = mails(1, 20000);
        assertEquals(1, mails.size());
        assertEquals("[" + code + "] 1 notification(s)", mails.get(0).getSubject());
        assertEquals(0, queued(cron));
    }

    /**
     * Starting schedules the enabled crons with an expression whose dates hold now, in the running
     * default scheduler (the host's one when the test shares its classes); a cron that would never
     * fire in its dates is left out without stopping the others.
     */
    @Test
    public void startSchedulesTheCronsOfNow() throws Exception {
        // One day in ms: 24 × 3,600,000 = 86,400,000.
        long day = 24 * 3600000L;
        Date now = new Date();
        TopiaContext transaction = ServiceHelper.getRootContext().beginTransaction();
        try {
            // Only "now" (inside its dates) and "open" (no dates) qualify. "ended" and "later" are
            // out of their dates, and "noexpression" has nothing to schedule. "never" is inside
            // its dates, but its only firing, in 2099, comes after its end of now + 1 day.
            for (Object[] cron : new Object[][] {{"never", "0 0 0 1 1 ? 2099", null, new Date(now.getTime() + day)},
                    {"now", "0 0 3 * * ?", new Date(now.getTime() - day), new Date(now.getTime() + day)},
                    {"open", "0 0 3 * * ?", null, null},
                    {"ended", "0 0 0 1 1 ? 2099", null, new Date(now.getTime() - day)},
                    {"later", "0 0 0 1 1 ? 2099", new Date(now.getTime() + day), null},
                    {"noexpression", null, null, null}}) {
                SandraDAOHelper.getCronDAO(transaction).create(Cron.PROPERTY_LABEL, code + cron[0],
                        Cron.PROPERTY_EXPRESSION, cron[1], Cron.PROPERTY_DATE_START, cron[2],
                        Cron.PROPERTY_DATE_END, cron[3], Cron.PROPERTY_ENABLE, true, Cron.PROPERTY_EVENT, event);
            }
            transaction.commitTransaction();
        } finally {
            transaction.closeContext();
        }

        new NotifierManager() {
        }.start(ServiceHelper.getRootContext().beginTransaction());

        // Jobs are named by the cron label, in the default group of the default scheduler.
        Scheduler scheduler = StdSchedulerFactory.getDefaultScheduler();
        assertTrue(scheduler.isStarted());
        assertNotNull(scheduler.getJobDetail(code + "now", Scheduler.DEFAULT_GROUP));
        assertNotNull(scheduler.getJobDetail(code + "open", Scheduler.DEFAULT_GROUP));
        assertNull(scheduler.getJobDetail(code + "ended", Scheduler.DEFAULT_GROUP));
        assertNull(scheduler.getJobDetail(code + "later", Scheduler.DEFAULT_GROUP));
        assertNull(scheduler.getJobDetail(code + "noexpression", Scheduler.DEFAULT_GROUP));
        assertNull(scheduler.getJobDetail(code + "never", Scheduler.DEFAULT_GROUP));
    }
}
