package com.zalnevo.sandra.entities.notifier;

import java.util.Collection;
import java.util.Date;

import org.melravel.topia.persistence.TopiaEntity;

/**
 * A notification schedule: a Quartz cron expression, the event it reports, the mail template and
 * the recipients. An empty expression means the event is mailed at once.
 */
public interface Cron extends TopiaEntity {

    String PROPERTY_LABEL = "label";

    String PROPERTY_EXPRESSION = "expression";

    String PROPERTY_DATE_START = "dateStart";

    String PROPERTY_DATE_END = "dateEnd";

    String PROPERTY_ENABLE = "enable";

    String PROPERTY_TEMPLATE = "template";

    String PROPERTY_AUTHOR = "author";

    String PROPERTY_EVENT = "event";

    String PROPERTY_RECIPIENTS = "recipients";

    /**
     * The label is also the Quartz job name, so it is unique among crons.
     */
    void setLabel(String label);

    String getLabel();

    /**
     * Quartz cron syntax; an empty expression sends the event at once instead of on a schedule.
     */
    void setExpression(String expression);

    String getExpression();

    void setDateStart(Date dateStart);

    Date getDateStart();

    void setDateEnd(Date dateEnd);

    Date getDateEnd();

    void setEnable(boolean enable);

    boolean getEnable();

    /**
     * Name of the FreeMarker template, without its extension.
     */
    void setTemplate(String template);

    String getTemplate();

    /**
     * TopiaId of the TaasUser who wrote the cron.
     */
    void setAuthor(String author);

    String getAuthor();

    /**
     * One event may be shared by several crons; findAllByEvent returns them all.
     */
    void setEvent(Event event);

    Event getEvent();

    /**
     * Adds one address per call; the plural comes from the collection's name.
     */
    void addRecipients(String recipients);

    /**
     * Removes one address and throws if it is not there.
     */
    void removeRecipients(String recipients);

    /**
     * Mail addresses; may be null until one is added.
     */
    Collection<String> getRecipients();

}
