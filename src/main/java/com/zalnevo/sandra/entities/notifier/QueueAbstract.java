/*
 * Holds one queued notification: a reference to the cron it waits for, and its parameter values as
 * strings. Setters fire pre- and post-write events with the old and new values; getCron fires read
 * events, but getParameters does not. CronDAOAbstract.delete detaches queues by calling
 * setCron(null), so that path fires the same write events. getAggregate and getComposite return
 * empty lists because the cron is referenced rather than owned.
 */
package com.zalnevo.sandra.entities.notifier;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.melravel.topia.TopiaException;
import org.melravel.topia.persistence.EntityVisitor;
import org.melravel.topia.persistence.TopiaEntity;
import org.melravel.topia.persistence.TopiaEntityAbstract;

/**
 * Persistent state of a queued notification; accessors fire pre/post read or write events.
 */
public abstract class QueueAbstract extends TopiaEntityAbstract implements Queue {

    protected Cron cron;

    protected List<String> parameters;

    private static final long serialVersionUID = 8713364504915284336L;

    /**
     * Visits each property in declaration order between start and end.
     */
    public void accept(EntityVisitor visitor) throws TopiaException {
        visitor.start(this);
        // The cron goes to the visitor as a value typed Cron; accept does not call the cron's own
        // accept.
        visitor.visit(this, PROPERTY_CRON, Cron.class, cron);
        visitor.visit(this, PROPERTY_PARAMETERS, List.class, String.class, parameters);
        visitor.end(this);
    }

    @Override
    public void setCron(Cron cron) {
        Cron oldValue = this.cron;
        fireOnPreWrite(PROPERTY_CRON, oldValue, cron);
        // Null is accepted and clears the link; this is how deleting a cron leaves its queued
        // items in place without a cron.
        this.cron = cron;
        fireOnPostWrite(PROPERTY_CRON, oldValue, cron);
    }

    @Override
    public Cron getCron() {
        fireOnPreRead(PROPERTY_CRON, cron);
        Cron result = cron;
        fireOnPostRead(PROPERTY_CRON, cron);
        return result;
    }

    @Override
    public void setParameters(List<String> parameters) {
        // The old value is a copy; the new list is stored as given.
        List<String> oldValue = this.parameters != null ? new ArrayList<String>(this.parameters) : null;
        fireOnPreWrite(PROPERTY_PARAMETERS, oldValue, parameters);
        // The caller's list is stored as is, so the parameters stay in step with any later edits
        // to that list.
        this.parameters = parameters;
        fireOnPostWrite(PROPERTY_PARAMETERS, oldValue, parameters);
    }

    @Override
    public List<String> getParameters() {
        // Returns the stored list itself, with no read events.
        return parameters;
    }

    @Override
    public List<TopiaEntity> getAggregate() throws TopiaException {
        // No aggregate property: always empty.
        List<TopiaEntity> tmp = new ArrayList<TopiaEntity>();
        List<TopiaEntity> result = new ArrayList<TopiaEntity>();
        for (TopiaEntity entity : tmp) {
            result.add(entity);
            result.addAll(entity.getAggregate());
        }
        return result;
    }

    @Override
    public List<TopiaEntity> getComposite() throws TopiaException {
        // The cron is referenced, not owned: always empty.
        List<TopiaEntity> tmp = new ArrayList<TopiaEntity>();
        List<TopiaEntity> result = new ArrayList<TopiaEntity>();
        for (TopiaEntity entity : tmp) {
            if (entity != null) {
                result.add(entity);
                result.addAll(entity.getComposite());
            }
        }
        return result;
    }

    @Override
    public String toString() {
        // The cron is printed through its own toString, read from the field without firing read
        // events.
        return new ToStringBuilder(this)
                .append(PROPERTY_CRON, cron)
                .append(PROPERTY_PARAMETERS, parameters)
                .toString();
    }

}
