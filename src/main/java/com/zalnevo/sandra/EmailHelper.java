package com.zalnevo.sandra;

import com.zalnevo.sandra.SandraConfig.SandraOption;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.melravel.topia.TopiaContext;
import org.melravel.topia.TopiaException;
import org.melravel.topia.persistence.TopiaEntity;
import org.melravel.util.ApplicationConfig;

import freemarker.cache.ClassTemplateLoader;
import freemarker.cache.FileTemplateLoader;
import freemarker.cache.MultiTemplateLoader;
import freemarker.cache.TemplateLoader;
import freemarker.template.Configuration;
import freemarker.template.TemplateException;
import freemarker.template.TemplateMethodModelEx;
import freemarker.template.TemplateModel;
import freemarker.template.utility.DeepUnwrap;

/**
 * Mails of the application, sent over SMTP to sandra.email.host:sandra.email.port from
 * sandra.email.from, in UTF-8 plain text.
 * A mail made from a FreeMarker template takes the first line of the rendered text as its subject
 * and the rest as its body. Templates (name + .ftl) are read from the notifier template directory,
 * else from those shipped on the class path under /templates.
 */
public class EmailHelper {

    protected static final Log log = LogFactory.getLog(EmailHelper.class);

    /** Class path folder of the shipped templates, used when the template directory lacks one. */
    public static final String TEMPLATE_CLASS_PATH = "/templates";

    public static void sendEmail(String to, String subject, String body) throws TopiaException {
        // Wraps the address in a one-entry array with no attachments, so the body goes out as a
        // single text part. The entry may still list several comma separated addresses.
        send(new String[] {to}, subject, body, Collections.<String>emptyList());
    }

    public static void sendEmailFromTemplate(String templateName, Map<String, Object> model,
            String[] to, List<String> attachmentPaths) throws TopiaException {
        // The subject is the text before the first "\n", trimmed, which also drops a "\r" left by
        // CRLF line ends. Text with no newline becomes the whole subject with an empty body. For
        // example, "Alerte\nL1\nL2" gives subject "Alerte" and body "L1\nL2".
        String text = render(templateName, model);
        send(to, StringUtils.substringBefore(text, "\n").trim(), StringUtils.substringAfter(text, "\n"),
                attachmentPaths);
    }

    /**
     * Mails the rows [etape, eleveur, tour, camion topiaIds] to sandra.email.to. The template gets
     * name, url, rows and the method entity(topiaId), which loads the entities of the rows.
     */
    public static void sendNotification(String templateName, List<String[]> rows) throws Exception {
        ApplicationConfig config = SandraConfig.getConfig();
        // The transaction stays open until the mail is sent, because entity() loads through it
        // while the template renders. It is closed in finally whatever fails, and nothing here
        // commits it.
        TopiaContext transaction = SandraSchedulerConfigHelper.getSchedulerRootContext().beginTransaction();
        try {
            Map<String, Object> model = new HashMap<String, Object>();
            model.put("name", SandraSchedulerConfigHelper.getSandraName(config));
            model.put("url", SandraSchedulerConfigHelper.getSandraUrl(config));
            model.put("rows", rows);
            model.put("entity", getEntityFinder(transaction));
            sendEmailFromTemplate(templateName, model,
                    new String[] {config.getOption(SandraOption.SANDRA_EMAIL_TO.key)},
                    Collections.<String>emptyList());
        } finally {
            transaction.closeContext();
        }
    }

    /**
     * The template method entity(topiaId): the entity of that id, found through the DAO of the
     * contract that prefixes the id, or null when there is none.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static TemplateMethodModelEx getEntityFinder(final TopiaContext transaction) {
        return arguments -> {
            // A template call of entity() with no argument makes arguments.get(0) throw.
            // String.valueOf turns a null value into "null".
            String topiaId = String.valueOf(DeepUnwrap.unwrap((TemplateModel) arguments.get(0)));
            try {
                // The class name is the part of the id before the first '#', and an id without '#'
                // is tried whole. The class is loaded without being initialized.
                Class contract = Class.forName(StringUtils.substringBefore(topiaId, "#"), false,
                        EmailHelper.class.getClassLoader());
                // A class that is not a TopiaEntity gives null without any lookup.
                return TopiaEntity.class.isAssignableFrom(contract)
                        ? transaction.getDAO(contract).findByTopiaId(topiaId) : null;
            } catch (ClassNotFoundException | TopiaException e) {
                // An unknown class or a failed lookup reaches the template as null and is logged
                // only at debug level.
                log.debug("No entity " + topiaId, e);
                return null;
            }
        };
    }

    protected static String render(String templateName, Map<String, Object> model) throws TopiaException {
        ApplicationConfig config = SandraConfig.getConfig();
        try {
            // A new Configuration is built on every call, so templates are read again for each
            // mail.
            Configuration configuration = new Configuration(Configuration.VERSION_2_3_34);
            configuration.setDefaultEncoding("UTF-8");
            configuration.setLocale(SandraSchedulerConfigHelper.getLocale(config));
            // "computer" prints numbers without locale grouping, so 12345 stays "12345" under the
            // French locale.
            configuration.setNumberFormat("computer");
            configuration.setURLEscapingCharset("UTF-8");
            TemplateLoader shipped = new ClassTemplateLoader(EmailHelper.class, TEMPLATE_CLASS_PATH);
            File dir = new File(SandraConfigHelper.getNotifierTemplateDir(config));
            // A template in the directory shadows a shipped one of the same name. When the
            // directory is missing, only the shipped templates are searched.
            configuration.setTemplateLoader(!dir.isDirectory() ? shipped
                    : new MultiTemplateLoader(new TemplateLoader[] {new FileTemplateLoader(dir), shipped}));

            StringWriter out = new StringWriter();
            // This appends the static NOTIFIER_TEMPLATE_EXTENSION field, not the value of the
            // sandra.notifier.template.ext option.
            configuration.getTemplate(templateName + SandraConfig.NOTIFIER_TEMPLATE_EXTENSION).process(model, out);
            return out.toString();
        } catch (IOException | TemplateException e) {
            throw new TopiaException("Failed to render template " + templateName, e);
        }
    }

    /**
     * Sends the mail; each entry of to may hold several comma separated addresses, blank ones are
     * skipped, and a mail without any recipient is not sent.
     */
    protected static void send(String[] to, String subject, String body, List<String> attachmentPaths)
            throws TopiaException {
        ApplicationConfig config = SandraConfig.getConfig();
        Properties properties = new Properties();
        properties.setProperty("mail.smtp.host", config.getOption(SandraOption.SANDRA_EMAIL_HOST.key));
        properties.setProperty("mail.smtp.port", config.getOption(SandraOption.SANDRA_EMAIL_PORT.key));
        // Connect and read timeouts of 60000 ms make an unresponsive SMTP server fail the send
        // after a minute instead of blocking the caller.
        properties.setProperty("mail.smtp.connectiontimeout", "60000");
        properties.setProperty("mail.smtp.timeout", "60000");
        try {
            MimeMessage message = new MimeMessage(Session.getInstance(properties));
            message.setFrom(new InternetAddress(config.getOption(SandraOption.SANDRA_EMAIL_FROM.key)));
            for (String address : to) {
                if (StringUtils.isNotBlank(address)) {
                    // InternetAddress.parse splits a comma separated list. A malformed address
                    // raises a MessagingException and aborts the whole mail.
                    message.addRecipients(Message.RecipientType.TO, InternetAddress.parse(address.trim()));
                }
            }
            // getAllRecipients is null when no recipient was added, that is, when every entry was
            // blank.
            if (message.getAllRecipients() == null) {
                log.warn("No recipient, mail '" + subject + "' not sent");
                return;
            }
            message.setSubject(subject, "UTF-8");
            message.setSentDate(new Date());
            // Without attachments the message is plain text. With them, the text is the first part
            // and each file follows in list order.
            if (attachmentPaths == null || attachmentPaths.isEmpty()) {
                message.setText(body, "UTF-8");
            } else {
                Multipart multipart = new MimeMultipart();
                MimeBodyPart text = new MimeBodyPart();
                text.setText(body, "UTF-8");
                multipart.addBodyPart(text);
                for (String path : attachmentPaths) {
                    MimeBodyPart attachment = new MimeBodyPart();
                    attachment.attachFile(path);
                    multipart.addBodyPart(attachment);
                }
                message.setContent(multipart);
            }
            Transport.send(message);
            log.info("Mail '" + subject + "' sent");
        } catch (MessagingException | IOException e) {
            throw new TopiaException("Failed to send mail '" + subject + "'", e);
        }
    }
}
