/*
 * Base of the notifier integration tests. Before each test it stores a new user without
 * principals, an event of its own and a remote ServiceNotifier signed in as that user. Helpers
 * start GreenMail on port 3025, poll received mails for the recipient, save a template and crons,
 * and count a cron's queue. deleteNotifier deletes the code's crons through the service, then the
 * remaining rows of the code by direct SQL, then its template files.
 */
package com.zalnevo.sandra.services;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.zalnevo.sandra.SandraConfig;
import com.zalnevo.sandra.SandraConfigHelper;
import com.zalnevo.sandra.SandraDAOHelper;
import com.zalnevo.sandra.entities.notifier.Cron;
import com.zalnevo.sandra.entities.notifier.CronImpl;
import com.zalnevo.sandra.entities.notifier.Event;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.mail.internet.MimeMessage;
import javax.naming.Context;

import org.junit.After;
import org.junit.Before;
import org.melravel.topia.TopiaContext;
import org.melravel.topia.TopiaSecurityDAOHelper;

/**
 * The notifier seen by a signed-in user without profile: an event of its own (variables name,
 * login, x), a template and a recipient of the test's code. The host's beans mail to SMTP port 3025
 * (sandra.properties), where a test that reads mails runs GreenMail. Every row and template of the
 * code is deleted after each test.
 */
public abstract class NotifierTestSupport extends HostTestSupport {

    /**
     * Unique per test instance. Every label, event type, login, template and recipient starts with
     * it, so cleanup can match them with LIKE code%.
     */
    protected String code = "N" + System.nanoTime();

    /**
     * Lower-cased because mails() matches it as a substring of the printed recipient addresses.
     */
    protected String recipient = code.toLowerCase() + "@localhost";

    protected String template = code + "tpl";

    protected ServiceNotifier serviceNotifier;

    protected Event event;

    /** TopiaId of the signed-in user. */
    protected String userId;

    protected Context context;

    protected GreenMail greenMail;

    @Before
    public void signIn() throws Exception {
        // The login doubles as password, since user stores the hash of the login.
        String login = user(code + "admin", null);
        TopiaContext transaction = ServiceHelper.getRootContext().beginTransaction();
        try {
            event = SandraDAOHelper.getEventDAO(transaction).create(Event.PROPERTY_TYPE, code + "ev",
                    Event.PROPERTY_VARIABLES, new ArrayList<String>(Arrays.asList("name", "login", "x")));
            transaction.commitTransaction();
            // Read after the commit, still through the same context, which is closed only in
            // finally.
            userId = TopiaSecurityDAOHelper.getTaasUserDAO(transaction).findByLogin(login).getTopiaId();
        } finally {
            transaction.closeContext();
        }
        context = remote(login, login);
        // The name matches the JNDI format set in HostTestSupport.startHost.
        serviceNotifier = (ServiceNotifier) context.lookup("ServiceNotifierImpl/remote");
    }

    /** Runs GreenMail on the host's SMTP port, waiting while another test holds it. */
    protected void startMail() throws Exception {
        // Up to 61 start attempts 2 s apart, about two minutes in all, while another JVM holds the
        // port. Then the last failure is rethrown.
        for (int i = 0; ; i++) {
            greenMail = new GreenMail(new ServerSetup(3025, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
            try {
                greenMail.start();
                return;
            } catch (RuntimeException busy) {
                greenMail = null;
                if (i == 60) {
                    throw busy;
                }
                Thread.sleep(2000);
            }
        }
    }

    /** The mails received for the recipient, waiting up to timeout ms for count of them. */
    protected List<MimeMessage> mails(int count, long timeout) throws Exception {
        long end = System.currentTimeMillis() + timeout;
        List<MimeMessage> mails = new ArrayList<MimeMessage>();
        while (true) {
            mails.clear();
            for (MimeMessage mail : greenMail.getReceivedMessages()) {
                // Each mail is kept when the printed array of its recipients contains the test's
                // address.
                if (Arrays.toString(mail.getAllRecipients()).contains(recipient)) {
                    mails.add(mail);
                }
            }
            // Returns as soon as count mails are there or the deadline has passed, so the list may
            // be shorter or empty. The no-mail assertions rely on this.
            if (mails.size() >= count || System.currentTimeMillis() > end) {
                return mails;
            }
            Thread.sleep(200);
        }
    }

    /** A template listing the notifications, its first line being the subject. */
    protected void saveTemplate() throws Exception {
        // FreeMarker syntax. The first line, e.g. "[N123] 2 notification(s)", becomes the subject,
        // and each notification adds a line "login: x".
        serviceNotifier.saveTemplate(template, "[${notifications[0].name}] ${notifications?size} notification(s)\n"
                + "<#list notifications as n>${n.login}: ${n.x}\n</#list>");
    }

    /** A new enabled cron of the event with that label suffix and expression, and the recipient. */
    protected Cron saveCron(String label, String expression) throws Exception {
        Cron cron = new CronImpl();
        cron.setLabel(code + label);
        cron.setExpression(expression);
        cron.setEnable(true);
        cron.setTemplate(template);
        cron.setEvent(event);
        // The returned cron carries the topiaId that the recipient is attached to.
        Cron saved = serviceNotifier.saveCron(null, cron);
        serviceNotifier.saveRecepient(null, saved.getTopiaId(), recipient);
        return saved;
    }

    protected int queued(Cron cron) throws Exception {
        TopiaContext transaction = ServiceHelper.getRootContext().beginTransaction();
        try {
            // Counts this cron's queue rows in a fresh context, so rows committed by the host are
            // seen.
            return SandraDAOHelper.getQueueDAO(transaction).findAllByCron(
                    SandraDAOHelper.getCronDAO(transaction).findByTopiaId(cron.getTopiaId())).size();
        } finally {
            transaction.closeContext();
        }
    }

    /**
     * Deletes the crons of the code through the service (so the host drops their jobs), then every
     * row and template of the code.
     */
    @After
    public void deleteNotifier() throws Exception {
        // Going through the service lets the host drop the crons' jobs. finally still stops
        // GreenMail and runs the SQL when the service fails.
        try {
            for (Cron cron : serviceNotifier.getCrons(null, 0, 1000, "label", 0)) {
                if (cron.getLabel().startsWith(code)) {
                    serviceNotifier.deleteCron(null, cron.getTopiaId());
                }
            }
            context.close();
        } finally {
            if (greenMail != null) {
                greenMail.stop();
            }
            // "? || '%'" builds the code% pattern, so the statements match every row whose key
            // starts with the code.
            String crons = "(SELECT topiaid FROM sandra.cron WHERE label LIKE (SELECT ? || '%'))";
            String queues = "(SELECT topiaid FROM sandra.queue WHERE cron IN " + crons
                    + " OR topiaid IN (SELECT queue FROM sandra.queue_parameters WHERE parameters = ?))";
            String users = "(SELECT topiaid FROM sandra.taasuser WHERE login LIKE (SELECT ? || '%'))";
            // Child rows are deleted before their parents: queue parameters with their queues,
            // recipients before crons, variables before events, indicateurs and principals before
            // users.
            String[] statements = {
                "WITH q AS " + queues + ", p AS (DELETE FROM sandra.queue_parameters WHERE queue IN (SELECT topiaid FROM q))"
                        + " DELETE FROM sandra.queue WHERE topiaid IN (SELECT topiaid FROM q)",
                "DELETE FROM sandra.cron_recipients WHERE cron IN " + crons,
                "DELETE FROM sandra.cron WHERE topiaid IN " + crons,
                "DELETE FROM sandra.event_variables WHERE event IN"
                        + " (SELECT topiaid FROM sandra.event WHERE type LIKE (SELECT ? || '%'))",
                "DELETE FROM sandra.event WHERE type LIKE (SELECT ? || '%')",
                "DELETE FROM sandra.userindicateurs WHERE taasuser IN " + users,
                "DELETE FROM sandra.taasuser_principals WHERE taasuser IN " + users,
                "DELETE FROM sandra.taasuser WHERE login LIKE (SELECT ? || '%')"};
            try (Connection connection = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/sandra", "postgres", "")) {
                for (String statement : statements) {
                    try (PreparedStatement prepared = connection.prepareStatement(statement)) {
                        // Every placeholder takes the code. The first statement has three of them.
                        for (int i = 1; i <= prepared.getParameterMetaData().getParameterCount(); i++) {
                            prepared.setString(i, code);
                        }
                        prepared.executeUpdate();
                    }
                }
            }
            File[] templates = new File(SandraConfigHelper.getNotifierTemplateDir(SandraConfig.getConfig()))
                    .listFiles((dir, name) -> name.startsWith(code));
            // listFiles gives null when the folder cannot be listed, so nothing is deleted then.
            for (File file : templates == null ? new File[0] : templates) {
                file.delete();
            }
        }
    }
}
