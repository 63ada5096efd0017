package com.zalnevo.sandra.notifier;

import com.zalnevo.sandra.EmailHelper;
import com.zalnevo.sandra.SandraDAOHelper;
import com.zalnevo.sandra.SandraSchedulerConfigHelper;
import com.zalnevo.sandra.entities.notifier.Cron;
import com.zalnevo.sandra.entities.notifier.Event;
import com.zalnevo.sandra.entities.notifier.Queue;
import com.zalnevo.sandra.entities.notifier.QueueDAO;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.melravel.topia.TopiaContext;
import org.melravel.topia.TopiaException;

/**
 * Sends the notifications of events. Each enabled cron of an event mails its template at once
 * when it has no expression, else queues the notification until NotifierManager fires the cron.
 * The template gets the list "notifications" (one map per notification, from the event's variable
 * names to the values) and the method entity(topiaId). Each call works in its own transaction.
 */
public class SandraNotifier {

    protected static final Log log = LogFactory.getLog(SandraNotifier.class);

    public SandraNotifier() {
    }

    /**
     * Notifies an event of the given type; the params follow the order of the event's variables.
     */
    public void notifyEvent(String type, String... params) throws TopiaException {
        // Nothing is committed unless the whole loop finishes; the finally always closes the
        // transaction, even on the early return.
        TopiaContext transaction = beginTransaction();
        try {
            Event event = SandraDAOHelper.getEventDAO(transaction).findByType(type);
            if (event == null) {
                log.warn("No event '" + type + "', nothing notified");
                return;
            }
            List<String> parameters = new ArrayList<String>();
            for (String param : params) {
                // null values are stored as "" so that the queued list keeps its length
                parameters.add(StringUtils.defaultString(param));
            }
            Date now = new Date();
            QueueDAO queueDAO = SandraDAOHelper.getQueueDAO(transaction);
            for (Cron cron : SandraDAOHelper.getCronDAO(transaction).findAllByEvent(event)) {
                // Same window as the scheduler query: a cron starting later or already ended is
                // skipped, and both bounds are inclusive of now.
                if (!cron.getEnable() || (cron.getDateStart() != null && cron.getDateStart().after(now))
                        || (cron.getDateEnd() != null && cron.getDateEnd().before(now))) {
                    continue;
                }
                // A cron without an expression mails at once, as a single notification. Otherwise
                // the values wait in the queue for the cron's firing.
                if (StringUtils.isEmpty(cron.getExpression())) {
                    try {
                        send(transaction, cron, Collections.singletonList(parameters));
                    } catch (TopiaException eee) {
                        // one failing mail stops neither the other crons nor the caller
                        log.error("Failed to notify '" + type + "' for cron " + cron.getLabel(), eee);
                    }
                } else {
                    queueDAO.create(Queue.PROPERTY_CRON, cron, Queue.PROPERTY_PARAMETERS, parameters);
                }
            }
            // Mails sent above are not undone if this commit fails.
            transaction.commitTransaction();
        } finally {
            transaction.closeContext();
        }
    }

    /**
     * Mails the notifications queued for the cron, then empties its queue. Nothing is sent when
     * the queue is empty; the queue is kept when the mail fails.
     */
    public void notifyCron(String cronTopiaId) throws TopiaException {
        TopiaContext transaction = beginTransaction();
        try {
            Cron cron = SandraDAOHelper.getCronDAO(transaction).findByTopiaId(cronTopiaId);
            if (cron == null) {
                log.warn("No cron " + cronTopiaId + ", nothing notified");
                return;
            }
            QueueDAO queueDAO = SandraDAOHelper.getQueueDAO(transaction);
            List<Queue> queues = queueDAO.findAllByCron(cron);
            // Returns without committing; nothing has been changed.
            if (queues.isEmpty()) {
                log.info("Nothing to notify for cron " + cron.getLabel());
                return;
            }
            List<List<String>> parameters = new ArrayList<List<String>>();
            for (Queue queue : queues) {
                parameters.add(queue.getParameters());
            }
            // send returns quietly when the cron has no recipient, so the queue is still emptied
            // then. Only an exception from send keeps the queue.
            send(transaction, cron, parameters);
            for (Queue queue : queues) {
                queueDAO.delete(queue);
            }
            transaction.commitTransaction();
        } finally {
            transaction.closeContext();
        }
    }

    /**
     * Mails the cron's template, rendered with the given notifications, to the cron's recipients.
     */
    protected void send(TopiaContext transaction, Cron cron, List<List<String>> parameters) throws TopiaException {
        Collection<String> recipients = cron.getRecipients();
        if (recipients == null || recipients.isEmpty()) {
            log.warn("Cron " + cron.getLabel() + " has no recipient, nothing sent");
            return;
        }
        List<String> variables = cron.getEvent().getVariables();
        List<Map<String, String>> notifications = new ArrayList<Map<String, String>>();
        for (List<String> values : parameters) {
            // A mismatch only warns. With 3 variables and 2 values, the map holds the first two
            // variables and lacks the third; surplus values are dropped.
            if (values.size() != variables.size()) {
                log.warn("Event " + cron.getEvent().getType() + " declares " + variables.size()
                        + " variables but got " + values.size() + " values");
            }
            Map<String, String> notification = new HashMap<String, String>();
            for (int i = 0; i < variables.size() && i < values.size(); i++) {
                notification.put(variables.get(i), values.get(i));
            }
            notifications.add(notification);
        }
        Map<String, Object> model = new HashMap<String, Object>();
        model.put("notifications", notifications);
        // Lookups made from the template run in this same transaction.
        model.put("entity", EmailHelper.getEntityFinder(transaction));
        // Notifications never carry attachments.
        EmailHelper.sendEmailFromTemplate(cron.getTemplate(), model,
                recipients.toArray(new String[recipients.size()]), Collections.<String>emptyList());
    }

    protected TopiaContext beginTransaction() throws TopiaException {
        try {
            return SandraSchedulerConfigHelper.getSchedulerRootContext().beginTransaction();
        } catch (IOException eee) {
            // The IOException is wrapped so callers handle only TopiaException.
            throw new TopiaException("Can't open the notifier transaction", eee);
        }
    }
}
