/*
 * Stateless bean for notifier operations: it starts the notifier manager, fires events and cron
 * triggers, queries events and crons, saves and deletes crons and their recipients, and lists,
 * reads and writes template files. Query methods build query strings and hand them to
 * ProfilManager, and methods marked @Transaction take the transaction as their first argument.
 * saveCron and deleteCron keep NotifierManager's jobs in step with stored crons by removing a
 * cron's job before changing or deleting it, and adding the saved cron afterwards. Template reads
 * and writes both go through resolveTemplateFile, which confines them to the configured template
 * directory.
 */
package com.zalnevo.sandra.services.ejb3;

import com.zalnevo.sandra.SandraConfig;
import com.zalnevo.sandra.SandraConfigHelper;
import com.zalnevo.sandra.SandraDAOHelper;
import com.zalnevo.sandra.SandraHelper;
import com.zalnevo.sandra.entities.notifier.Cron;
import com.zalnevo.sandra.entities.notifier.CronDAO;
import com.zalnevo.sandra.entities.notifier.Event;
import com.zalnevo.sandra.entities.notifier.EventDAO;
import com.zalnevo.sandra.notifier.NotifierManager;
import com.zalnevo.sandra.notifier.SandraNotifier;
import com.zalnevo.sandra.security.ProfilManager;
import com.zalnevo.sandra.security.SecurityHelper;
import com.zalnevo.sandra.services.LogicException;
import com.zalnevo.sandra.services.ServiceNotifier;
import com.zalnevo.sandra.services.local.ServiceNotifierLocal;
import com.google.common.base.Preconditions;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.ejb.Stateless;

import org.apache.commons.io.FileUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jboss.ejb3.annotation.RunAsPrincipal;
import org.jboss.ejb3.annotation.SecurityDomain;
import org.melravel.topia.TopiaContext;
import org.melravel.topia.TopiaException;
import org.quartz.CronExpression;

@Stateless
@SecurityDomain(value = "sandra")
@RunAsPrincipal("notifier")
public class ServiceNotifierImpl extends BaseServiceImpl implements ServiceNotifier, ServiceNotifierLocal {

    
    /** Logger */
    @SuppressWarnings("hiding")
    protected static final Log log = LogFactory.getLog(ServiceNotifierImpl.class);

    @Override
    @Transaction(close = false)
    public void init(TopiaContext transaction) {

        NotifierManager.getManager().start(transaction);
        log.info("NotifierManager is started");
    }

    @Override
    public void notifyEvent(String eventLabel, String...parameters) throws TopiaException {

        // Each call uses a fresh SandraNotifier, so no notifier state is kept in this bean between
        // calls.
        new SandraNotifier().notifyEvent(eventLabel, parameters);
    }

    @Override
    public void notifyCron(String cron) throws TopiaException {

        new SandraNotifier().notifyCron(cron);
    }

    @Override
    @Transaction
    public Event getEvent(TopiaContext transaction,
            String topiaId) throws TopiaException, LogicException {

        // The :topiaId placeholder is filled from the name/value pair passed to findUnique, along
        // with the message key for the not-found case.
        final String eventFinder = "SELECT event" + " FROM "
                + Event.class.getName() + " event"
                + " WHERE event.topiaId = :topiaId";
        return ProfilManager.findUnique("error.service.event.unfound",
                transaction, Event.class, eventFinder, "topiaId", topiaId);
    }

    @Override
    @Transaction
    public List<Event> getEvents(TopiaContext transaction)
            throws TopiaException {

        final String eventFinder = "SELECT event" + " FROM "
                + Event.class.getName() + " event";
        return ProfilManager.find(transaction, Event.class,
                eventFinder);
    }

    @Override
    @Transaction
    public Cron getCron(TopiaContext transaction, String topiaId)
            throws TopiaException, LogicException {

        final String cronFinder = "SELECT cron" + " FROM "
                + Cron.class.getName() + " cron"
                + " WHERE cron.topiaId = :topiaId";
        return ProfilManager.findUnique("error.service.cron.unfound",
                transaction, Cron.class, cronFinder, "topiaId", topiaId);
    }

    @Override
    @Transaction
    public int getCronsCount(TopiaContext transaction)
            throws TopiaException {

        // Counts all Cron rows; it takes no filter or bounds, unlike getCrons.
        final String cronCountFinder = "SELECT count(*)" + " FROM "
                + Cron.class.getName() + " cron";
        return ProfilManager.count(transaction, Cron.class,
                cronCountFinder);
    }

    @Override
    @Transaction
    public List<Cron> getCrons(TopiaContext transaction, int start, int nbRecoveries,
            String sortedColumn, int sortOrder) throws TopiaException {

        // The ORDER BY clause built by SandraHelper.addOrder is appended, and start and
        // nbRecoveries bound the page of results.
        final String cronFinder = "SELECT cron" + " FROM "
                + Cron.class.getName() + " cron"
                + SandraHelper.addOrder("cron", sortedColumn, sortOrder);

        return ProfilManager.findWithBounds(transaction,
                Cron.class, cronFinder, start, nbRecoveries);
    }

    @Override
    @Transaction
    public Cron saveCron(TopiaContext transaction, Cron cron) throws TopiaException, LogicException {

        CronDAO dao = SandraDAOHelper.getCronDAO(transaction);
        EventDAO eventDAO = SandraDAOHelper.getEventDAO(transaction);
        String topiaId = cron.getTopiaId();
        String label = cron.getLabel();
        Cron newCron;

        // A non-empty topiaId means an update of a stored cron, while a null or empty one means a
        // new cron is created.
        if (topiaId != null && !"".equals(topiaId)) {
            newCron = dao.findByTopiaId(topiaId);

            // if cron label has been updated, the new label does not already
            // exist
            if (!newCron.getLabel().equals(label)
                    && dao.findByLabel(label) != null) {
                throw new LogicException("error.service.cron.already.exists");
            }
            // The cron exists already -> delete it from jobs
            NotifierManager.getManager().del(newCron);
        } else {
            // A new cron may not reuse any existing label.
            if (dao.findByLabel(label) != null) {
                throw new LogicException("error.service.cron.already.exists");
            }
            newCron = dao.create();
        }
        newCron.setDateEnd(cron.getDateEnd());
        newCron.setDateStart(cron.getDateStart());
        newCron.setEnable(cron.getEnable());
        newCron.setLabel(label);
        newCron.setTemplate(cron.getTemplate());
        // A null or empty author falls back to the topiaId of the current user from
        // SecurityHelper.
        if (cron.getAuthor() == null || cron.getAuthor().isEmpty()) {
            newCron.setAuthor(SecurityHelper.getUser().getTopiaId());
        } else {
            newCron.setAuthor(cron.getAuthor());
        }
        // The event is reloaded by id in this transaction instead of using the passed object, so
        // cron.getEvent() must be non-null and carry a topiaId.
        Event event = eventDAO.findByTopiaId(cron.getEvent().getTopiaId());
        newCron.setEvent(event);
        
        // A null or empty expression is stored without checks. Any other expression must parse as
        // a Quartz cron expression.
        String expression = cron.getExpression();
        if (expression != null && !"".equals(expression)
                && !CronExpression.isValidExpression(expression)) {
            throw new LogicException("error.service.cron.expression.invalid");
        }
        newCron.setExpression(expression);

        dao.update(newCron);

        // The job is registered again only after the update, so NotifierManager sees the saved
        // values.
        NotifierManager.getManager().add(newCron);
        
        return newCron;
    }

    @Override
    @Transaction
    public void deleteCron(TopiaContext transaction, String cronId) throws TopiaException, LogicException {
    
        CronDAO dao = SandraDAOHelper.getCronDAO(transaction);
        // The scheduled job is removed before the entity is deleted.
        Cron cron = dao.findByTopiaId(cronId);
        
        NotifierManager.getManager().del(cron);
        dao.delete(cron);
    }

    @Override
    @Transaction
    public void saveRecepient(TopiaContext transaction, String cronId, String recipient)
            throws TopiaException, LogicException {
        
        final String cronFinder = "SELECT cron" + " FROM "
                + Cron.class.getName() + " cron"
                + " WHERE cron.topiaId = :topiaId";
        Cron cron = ProfilManager.findUnique("error.service.cron.unfound", transaction, Cron.class,
                cronFinder, "topiaId", cronId);
        
        // No explicit update call follows; the recipient is added to the cron loaded in this
        // transaction.
        cron.addRecipients(recipient);
    }

    @Override
    @Transaction
    public void deleteRecipient(TopiaContext transaction, String cronId, String recipient) 
            throws TopiaException, LogicException {

        final String cronFinder = "SELECT cron" + " FROM "
                + Cron.class.getName() + " cron"
                + " WHERE cron.topiaId = :topiaId";
        Cron cron = ProfilManager.findUnique("error.service.cron.unfound", transaction, Cron.class,
                cronFinder, "topiaId", cronId);
        
        // Mirrors saveRecepient and loads the cron the same way before removing the recipient.
        cron.removeRecipients(recipient);
    }

    @Override
    public List<String> getTemplates() {
        String dirPath = SandraConfigHelper.getNotifierTemplateDir(SandraConfig.getConfig());
        File templateDir = new File(dirPath);
        Preconditions.checkNotNull(templateDir, "Failed to find templates dir '" + dirPath + "'");
        
        // listFiles returns null when the path is missing, is not a directory, or cannot be read,
        // and checkNotNull then throws a NullPointerException carrying this message.
        File[] listFiles = templateDir.listFiles();
        Preconditions.checkNotNull(listFiles, "Failed to find templates in '" 
                + templateDir.getPath() + "'");
        
        List<String> templates = new ArrayList<String>(listFiles.length);
        for (File template : listFiles) {
            // replace strips every occurrence of the extension from the name, not only a trailing
            // one.
            templates.add(template.getName().replace(SandraConfig.NOTIFIER_TEMPLATE_EXTENSION, ""));
        }
        
        return templates;
    }

    @Override
    public String getTemplate(String encodedTemplate) throws LogicException {
        try {
            // Reads the whole file as UTF-8. Any IOException, including a path rejected by
            // resolveTemplateFile, is logged and rethrown as LogicException with the read key.
            return FileUtils.readFileToString(resolveTemplateFile(encodedTemplate), "utf8");
        } catch (IOException ioe) {
            log.error("error.service.template.read", ioe);
            throw new LogicException("error.service.template.read"); 
        }
    }

    @Override
    public void saveTemplate(String encodedTemplate, String content) throws LogicException {
        try {
            // writeStringToFile creates the file or overwrites it; failures map to the write key
            // just as reads do.
            FileUtils.writeStringToFile(resolveTemplateFile(encodedTemplate), content, "utf8");
        } catch (IOException ioe) {
            log.error("error.service.template.write", ioe);
            throw new LogicException("error.service.template.write"); 
        }
    }

    /**
     * The template directory is made canonical and given a trailing separator, so a sibling such
     * as /data/tpl2 cannot pass as a prefix of /data/tpl. The resolved file's canonical path, with
     * .. and links resolved, must start with that prefix. For example, /data/tpl/../other.txt
     * becomes /data/other.txt and is rejected with an IOException. The non-canonical File is what
     * gets returned.
     */
    private File resolveTemplateFile(String encodedTemplate) throws IOException {
        File templateDir = new File(SandraConfigHelper.getNotifierTemplateDir(
                SandraConfig.getConfig())).getCanonicalFile();
        File templateFile = SandraConfigHelper.getTemplateFile(
                SandraConfig.getConfig(), encodedTemplate);
        String dirPath = templateDir.getPath();
        if (!dirPath.endsWith(File.separator)) {
            dirPath += File.separator;
        }
        if (!templateFile.getCanonicalPath().startsWith(dirPath)) {
            throw new IOException("Template '" + encodedTemplate
                    + "' is outside of templates dir '" + templateDir.getPath() + "'");
        }
        return templateFile;
    }
}
