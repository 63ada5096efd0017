/*
 * Stores a notification schedule: its label, cron expression, validity dates, enable flag,
 * template name, author id, event and recipient addresses. Single-valued setters keep the old
 * value, fire a pre-write event, assign, then fire a post-write event. Getters copy the field
 * between a pre-read and a post-read event. Recipients are changed one address at a time, each
 * change passing a collection size with its post-write event. getRecipients returns the field with
 * no events, and getAggregate and getComposite return empty lists.
 */
package com.zalnevo.sandra.entities.notifier;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.melravel.topia.TopiaException;
import org.melravel.topia.persistence.EntityVisitor;
import org.melravel.topia.persistence.TopiaEntity;
import org.melravel.topia.persistence.TopiaEntityAbstract;

/**
 * Persistent state of a cron; accessors fire pre/post read or write events.
 */
public abstract class CronAbstract extends TopiaEntityAbstract implements Cron {

    protected String label;

    protected String expression;

    protected Date dateStart;

    protected Date dateEnd;

    /**
     * The field is primitive, so a new cron starts with enable false until setEnable(true) is
     * called.
     */
    protected boolean enable;

    protected String template;

    protected String author;

    protected Event event;

    /**
     * addRecipients creates it as an ArrayList, so the same address can be held twice and a
     * removal drops only the first copy.
     */
    protected Collection<String> recipients;

    private static final long serialVersionUID = 4286013370185410233L;

    /**
     * Visits each property in declaration order between start and end.
     */
    public void accept(EntityVisitor visitor) throws TopiaException {
        visitor.start(this);
        visitor.visit(this, PROPERTY_LABEL, String.class, label);
        visitor.visit(this, PROPERTY_EXPRESSION, String.class, expression);
        visitor.visit(this, PROPERTY_DATE_START, Date.class, dateStart);
        visitor.visit(this, PROPERTY_DATE_END, Date.class, dateEnd);
        visitor.visit(this, PROPERTY_ENABLE, boolean.class, enable);
        visitor.visit(this, PROPERTY_TEMPLATE, String.class, template);
        visitor.visit(this, PROPERTY_AUTHOR, String.class, author);
        visitor.visit(this, PROPERTY_EVENT, Event.class, event);
        // This call also passes String.class, the element type, through the visitor's overload for
        // collections.
        visitor.visit(this, PROPERTY_RECIPIENTS, Collection.class, String.class, recipients);
        visitor.end(this);
    }

    @Override
    public void setLabel(String label) {
        // The old value is taken first so both events carry it; if a pre-write listener throws,
        // the label stays as it was.
        String oldValue = this.label;
        fireOnPreWrite(PROPERTY_LABEL, oldValue, label);
        this.label = label;
        fireOnPostWrite(PROPERTY_LABEL, oldValue, label);
    }

    @Override
    public String getLabel() {
        fireOnPreRead(PROPERTY_LABEL, label);
        // The returned value is the copy taken between the two read events.
        String result = label;
        fireOnPostRead(PROPERTY_LABEL, label);
        return result;
    }

    @Override
    public void setExpression(String expression) {
        String oldValue = this.expression;
        fireOnPreWrite(PROPERTY_EXPRESSION, oldValue, expression);
        this.expression = expression;
        fireOnPostWrite(PROPERTY_EXPRESSION, oldValue, expression);
    }

    @Override
    public String getExpression() {
        fireOnPreRead(PROPERTY_EXPRESSION, expression);
        String result = expression;
        fireOnPostRead(PROPERTY_EXPRESSION, expression);
        return result;
    }

    @Override
    public void setDateStart(Date dateStart) {
        Date oldValue = this.dateStart;
        fireOnPreWrite(PROPERTY_DATE_START, oldValue, dateStart);
        this.dateStart = dateStart;
        fireOnPostWrite(PROPERTY_DATE_START, oldValue, dateStart);
    }

    @Override
    public Date getDateStart() {
        fireOnPreRead(PROPERTY_DATE_START, dateStart);
        Date result = dateStart;
        fireOnPostRead(PROPERTY_DATE_START, dateStart);
        return result;
    }

    @Override
    public void setDateEnd(Date dateEnd) {
        Date oldValue = this.dateEnd;
        fireOnPreWrite(PROPERTY_DATE_END, oldValue, dateEnd);
        this.dateEnd = dateEnd;
        fireOnPostWrite(PROPERTY_DATE_END, oldValue, dateEnd);
    }

    @Override
    public Date getDateEnd() {
        fireOnPreRead(PROPERTY_DATE_END, dateEnd);
        Date result = dateEnd;
        fireOnPostRead(PROPERTY_DATE_END, dateEnd);
        return result;
    }

    @Override
    public void setEnable(boolean enable) {
        // The old flag is a primitive, so listeners never see a null old value here.
        boolean oldValue = this.enable;
        fireOnPreWrite(PROPERTY_ENABLE, oldValue, enable);
        this.enable = enable;
        fireOnPostWrite(PROPERTY_ENABLE, oldValue, enable);
    }

    @Override
    public boolean getEnable() {
        fireOnPreRead(PROPERTY_ENABLE, enable);
        boolean result = enable;
        fireOnPostRead(PROPERTY_ENABLE, enable);
        return result;
    }

    @Override
    public void setTemplate(String template) {
        String oldValue = this.template;
        fireOnPreWrite(PROPERTY_TEMPLATE, oldValue, template);
        this.template = template;
        fireOnPostWrite(PROPERTY_TEMPLATE, oldValue, template);
    }

    @Override
    public String getTemplate() {
        fireOnPreRead(PROPERTY_TEMPLATE, template);
        String result = template;
        fireOnPostRead(PROPERTY_TEMPLATE, template);
        return result;
    }

    @Override
    public void setAuthor(String author) {
        String oldValue = this.author;
        fireOnPreWrite(PROPERTY_AUTHOR, oldValue, author);
        this.author = author;
        fireOnPostWrite(PROPERTY_AUTHOR, oldValue, author);
    }

    @Override
    public String getAuthor() {
        fireOnPreRead(PROPERTY_AUTHOR, author);
        String result = author;
        fireOnPostRead(PROPERTY_AUTHOR, author);
        return result;
    }

    @Override
    public void setEvent(Event event) {
        Event oldValue = this.event;
        fireOnPreWrite(PROPERTY_EVENT, oldValue, event);
        this.event = event;
        fireOnPostWrite(PROPERTY_EVENT, oldValue, event);
    }

    @Override
    public Event getEvent() {
        fireOnPreRead(PROPERTY_EVENT, event);
        Event result = event;
        fireOnPostRead(PROPERTY_EVENT, event);
        return result;
    }

    @Override
    public void addRecipients(String recipients) {
        // The collection is created on the first add.
        fireOnPreWrite(PROPERTY_RECIPIENTS, null, recipients);
        if (this.recipients == null) {
            this.recipients = new ArrayList<String>();
        }
        this.recipients.add(recipients);
        // The size passed is taken after the add, so it is 3 once a third address is in; the old
        // value is null because nothing is replaced.
        fireOnPostWrite(PROPERTY_RECIPIENTS, this.recipients.size(), null, recipients);
    }

    @Override
    public void removeRecipients(String recipients) {
        // Removing an absent address throws, after the pre-write event.
        fireOnPreWrite(PROPERTY_RECIPIENTS, recipients, null);
        // The null check runs first, so removing from a cron that has no recipients yet also ends
        // in the exception and not in a NullPointerException.
        if (this.recipients != null && this.recipients.remove(recipients)) {
            // size() + 1 is the size before the removal: removing one of 3 addresses leaves 2 and
            // reports 3.
            fireOnPostWrite(PROPERTY_RECIPIENTS, this.recipients.size() + 1, recipients, null);
        } else {
            throw new IllegalArgumentException("List does not contain given element");
        }
    }

    @Override
    public Collection<String> getRecipients() {
        // Returns the field itself with no read events, so it is null before the first add, and
        // changes made through it fire no write events.
        return recipients;
    }

    @Override
    public List<TopiaEntity> getAggregate() throws TopiaException {
        // No aggregate property: always empty.
        List<TopiaEntity> tmp = new ArrayList<TopiaEntity>();
        List<TopiaEntity> result = new ArrayList<TopiaEntity>();
        // Would add each entity and then its own aggregate; tmp is empty, so the loop never runs.
        for (TopiaEntity entity : tmp) {
            result.add(entity);
            result.addAll(entity.getAggregate());
        }
        return result;
    }

    @Override
    public List<TopiaEntity> getComposite() throws TopiaException {
        // The event is shared by several crons, so the cron owns nothing.
        List<TopiaEntity> tmp = new ArrayList<TopiaEntity>();
        List<TopiaEntity> result = new ArrayList<TopiaEntity>();
        for (TopiaEntity entity : tmp) {
            // Null entries would be skipped here; with tmp empty nothing reaches this check.
            if (entity != null) {
                result.add(entity);
                result.addAll(entity.getComposite());
            }
        }
        return result;
    }

    @Override
    public String toString() {
        // The fields are read directly, so printing fires no read events; event and recipients
        // print through their own toString, and a null one shows as <null>.
        return new ToStringBuilder(this)
                .append(PROPERTY_LABEL, label)
                .append(PROPERTY_EXPRESSION, expression)
                .append(PROPERTY_DATE_START, dateStart)
                .append(PROPERTY_DATE_END, dateEnd)
                .append(PROPERTY_ENABLE, enable)
                .append(PROPERTY_TEMPLATE, template)
                .append(PROPERTY_AUTHOR, author)
                .append(PROPERTY_EVENT, event)
                .append(PROPERTY_RECIPIENTS, recipients)
                .toString();
    }

}
