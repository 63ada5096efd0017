/*
 * Checks mailing by cron. A cron without expression mails each event at once. A cron with an
 * expression queues events until notifyCron is called, then mails them all in one message and
 * empties the queue. Subject and body come from saveTemplate.
 */
package com.zalnevo.sandra.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalnevo.sandra.entities.notifier.Cron;

import java.util.List;

import javax.mail.internet.MimeMessage;

import org.junit.Test;

/**
 * N2: events are mailed at once by the crons without expression, and queued for the others until
 * the cron is notified.
 */
public class NotifierSendIT extends NotifierTestSupport {

    @Test
    public void cronWithoutExpressionMailsAtOnce() throws Exception {
        startMail();
        saveTemplate();
        Cron cron = saveCron("cron", null);

        // The arguments after the type fill the event variables name, login and x. Here name =
        // code, login = truck, x = 1.5, so the subject is "[code] 1 notification(s)" and the body
        // is "truck: 1.5".
        serviceNotifier.notifyEvent(code + "ev", code, "truck", "1.5");

        List<MimeMessage> mails = mails(1, 10000);
        assertEquals(1, mails.size());
        assertEquals("[" + code + "] 1 notification(s)", mails.get(0).getSubject());
        assertEquals("truck: 1.5", mails.get(0).getContent().toString().trim());
        assertEquals(0, queued(cron));
    }

    @Test
    public void cronWithExpressionQueuesUntilNotified() throws Exception {
        startMail();
        saveTemplate();
        Cron cron = saveCron("cron", "0 0 0 1 1 ? 2099");

        serviceNotifier.notifyEvent(code + "ev", code, "truck", "1.5");
        serviceNotifier.notifyEvent(code + "ev", code, "driver", "2.5");
        // An event type that no cron follows adds nothing to this cron's queue, so the count stays
        // 2.
        serviceNotifier.notifyEvent(code + "unknown", code);

        assertEquals(2, queued(cron));
        // A short wait only to show nothing was mailed before notifyCron.
        assertTrue(mails(1, 1000).isEmpty());
        serviceNotifier.notifyCron(cron.getTopiaId());
        List<MimeMessage> mails = mails(1, 10000);
        assertEquals(1, mails.size());
        assertEquals("[" + code + "] 2 notification(s)", mails.get(0).getSubject());
        // Carriage returns are stripped so a CRLF body compares equal to the two template lines.
        assertEquals("truck: 1.5\ndriver: 2.5", mails.get(0).getContent().toString().trim().replace("\r", ""));
        assertEquals(0, queued(cron));
    }
}
