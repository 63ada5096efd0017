/*
 * Sends event notifications through SandraNotifier to an in-memory GreenMail SMTP server, then
 * checks the mail received and the cron's Queue rows. setUp commits a uniquely named Event with
 * three variables, an enabled Cron on that event with one recipient, and a société with one
 * camion. tearDown deletes in the reverse order of reference: queues, cron, event, camion,
 * société. One test shows that a cron without an expression mails at once. The other sets an
 * expression, so notifications queue until notifyCron sends them together in one mail.
 */
package com.zalnevo.sandra.notifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.zalnevo.sandra.SandraDAOHelper;
import com.zalnevo.sandra.SandraSchedulerConfigHelper;
import com.zalnevo.sandra.entities.Camion;
import com.zalnevo.sandra.entities.Societe;
import com.zalnevo.sandra.entities.notifier.Cron;
import com.zalnevo.sandra.entities.notifier.Event;
import com.zalnevo.sandra.entities.notifier.Queue;
import com.zalnevo.sandra.entities.notifier.QueueDAO;

import java.util.Arrays;

import javax.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.melravel.topia.TopiaContext;

/**
 * Notifications of an event through the shipped unconnectedCamion template, to GreenMail on the
 * port of sandra.properties. The data is committed (the notifier has its own transaction) and
 * deleted after each test.
 */
public class SandraNotifierTest {

    protected GreenMail greenMail;

    protected TopiaContext transaction;

    protected Event event;

    protected Cron cron;

    protected Societe societe;

    protected Camion camion;

    @Before
    public void setUp() throws Exception {
        greenMail = new GreenMail(ServerSetupTest.SMTP);
        greenMail.start();
        // Keeps event type, cron label, société and camion codes unique across runs.
        String suffix = String.valueOf(System.nanoTime());
        transaction = SandraSchedulerConfigHelper.getSchedulerRootContext().beginTransaction();
        // The three variables line up with the three values each test passes to notifyEvent after
        // the event type.
        event = SandraDAOHelper.getEventDAO(transaction).create(Event.PROPERTY_TYPE, "test" + suffix,
                Event.PROPERTY_VARIABLES, Arrays.asList("name", "url", "camionIds"));
        cron = SandraDAOHelper.getCronDAO(transaction).create(Cron.PROPERTY_LABEL, "test" + suffix,
                Cron.PROPERTY_TEMPLATE, "unconnectedCamion", Cron.PROPERTY_ENABLE, true, Cron.PROPERTY_EVENT, event);
        cron.addRecipients("chef@localhost");
        societe = SandraDAOHelper.getSocieteDAO(transaction).createByNaturalId("S" + suffix);
        camion = SandraDAOHelper.getCamionDAO(transaction).createByNaturalId("C" + suffix, societe);
        transaction.commitTransaction();
    }

    @After
    public void tearDown() throws Exception {
        // The finally block closes the context and stops GreenMail even when a delete fails, so
        // the next test can start its own server.
        try {
            QueueDAO queueDAO = SandraDAOHelper.getQueueDAO(transaction);
            for (Queue queue : queueDAO.findAllByCron(cron)) {
                queueDAO.delete(queue);
            }
            SandraDAOHelper.getCronDAO(transaction).delete(cron);
            SandraDAOHelper.getEventDAO(transaction).delete(event);
            SandraDAOHelper.getCamionDAO(transaction).delete(camion);
            SandraDAOHelper.getSocieteDAO(transaction).delete(societe);
            transaction.commitTransaction();
        } finally {
            transaction.closeContext();
            greenMail.stop();
        }
    }

    @Test
    public void cronWithoutExpressionMailsAtOnce() throws Exception {
        // The camionIds value is the camion's topiaId followed by "&&".
        new SandraNotifier().notifyEvent(event.getType(), "Sandra test", "http://test", camion.getTopiaId() + "&&");

        // Waits up to 5000 ms for one message before reading the first one received.
        assertTrue(greenMail.waitForIncomingEmail(5000, 1));
        MimeMessage message = greenMail.getReceivedMessages()[0];
        assertEquals("[Sandra test] Camions non connectés depuis 3 jours", message.getSubject());
        assertEquals("chef@localhost", message.getAllRecipients()[0].toString());
        String body = (String) message.getContent();
        // The body names the camion by code with its société's code, so the id passed in was
        // resolved to the camion.
        assertTrue(body, body.contains("- " + camion.getCode() + " (société " + societe.getCode() + ")"));
        assertTrue(body, body.contains("http://test"));
        // Mailing at once leaves no queue row for the cron.
        assertEquals(0, SandraDAOHelper.getQueueDAO(transaction).findAllByCron(cron).size());
    }

    @Test
    public void cronWithExpressionQueuesUntilItFires() throws Exception {
        // A daily 06:00 expression. It is committed here because the notifier works in its own
        // transaction.
        cron.setExpression("0 0 6 * * ?");
        transaction.commitTransaction();

        new SandraNotifier().notifyEvent(event.getType(), "Sandra test", "http://first", camion.getTopiaId() + "&&");
        // "unknown" matches no camion, yet it still appears in the mail as "- unknown".
        new SandraNotifier().notifyEvent(event.getType(), "Sandra test", "http://second", "unknown&&");
        // With an expression set, both notifications are queued and nothing is sent yet.
        assertEquals(2, SandraDAOHelper.getQueueDAO(transaction).findAllByCron(cron).size());
        assertEquals(0, greenMail.getReceivedMessages().length);

        // Fires the cron by id instead of waiting for 06:00. Both queued notifications go out in
        // one mail and the queue is emptied.
        new SandraNotifier().notifyCron(cron.getTopiaId());

        assertTrue(greenMail.waitForIncomingEmail(5000, 1));
        assertEquals(1, greenMail.getReceivedMessages().length);
        String body = (String) greenMail.getReceivedMessages()[0].getContent();
        assertTrue(body, body.contains("- " + camion.getCode()) && body.contains("http://first"));
        assertTrue(body, body.contains("- unknown") && body.contains("http://second"));
        assertEquals(0, SandraDAOHelper.getQueueDAO(transaction).findAllByCron(cron).size());
    }
}
