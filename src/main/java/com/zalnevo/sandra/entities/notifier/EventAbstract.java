/*
 * Holds an event's type and its ordered variable names, with pre- and post-events fired around
 * most reads and around every write so the persistence layer can follow changes. accept walks both
 * properties for a visitor, and toString prints the raw fields. getAggregate and getComposite both
 * return empty lists, since no property holds an entity.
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
 * Persistent state of an event; accessors fire pre/post read or write events.
 */
public abstract class EventAbstract extends TopiaEntityAbstract implements Event {

    protected String type;

    protected List<String> variables;

    private static final long serialVersionUID = 6502937011826345281L;

    /**
     * Visits each property in declaration order between start and end.
     */
    public void accept(EntityVisitor visitor) throws TopiaException {
        visitor.start(this);
        visitor.visit(this, PROPERTY_TYPE, String.class, type);
        // Collection properties pass both the container type and the element type, here List and
        // String.
        visitor.visit(this, PROPERTY_VARIABLES, List.class, String.class, variables);
        visitor.end(this);
    }

    @Override
    public void setType(String type) {
        String oldValue = this.type;
        fireOnPreWrite(PROPERTY_TYPE, oldValue, type);
        this.type = type;
        fireOnPostWrite(PROPERTY_TYPE, oldValue, type);
    }

    @Override
    public String getType() {
        fireOnPreRead(PROPERTY_TYPE, type);
        String result = type;
        fireOnPostRead(PROPERTY_TYPE, type);
        return result;
    }

    @Override
    public void setVariables(List<String> variables) {
        // The old value is a copy; the new list is stored as given.
        List<String> oldValue = this.variables != null ? new ArrayList<String>(this.variables) : null;
        fireOnPreWrite(PROPERTY_VARIABLES, oldValue, variables);
        // The caller's list itself is kept, so later changes the caller makes to it alter this
        // event's variables without firing write events.
        this.variables = variables;
        fireOnPostWrite(PROPERTY_VARIABLES, oldValue, variables);
    }

    @Override
    public List<String> getVariables() {
        // Unlike getType, this returns the field with no read events, and it hands out the stored
        // list itself rather than a copy.
        return variables;
    }

    @Override
    public List<TopiaEntity> getAggregate() throws TopiaException {
        // No aggregate property: always empty.
        List<TopiaEntity> tmp = new ArrayList<TopiaEntity>();
        List<TopiaEntity> result = new ArrayList<TopiaEntity>();
        // Each entity would be followed by its own aggregate, depth first; with tmp empty the loop
        // never runs.
        for (TopiaEntity entity : tmp) {
            result.add(entity);
            result.addAll(entity.getAggregate());
        }
        return result;
    }

    @Override
    public List<TopiaEntity> getComposite() throws TopiaException {
        // No entity property: always empty.
        List<TopiaEntity> tmp = new ArrayList<TopiaEntity>();
        List<TopiaEntity> result = new ArrayList<TopiaEntity>();
        for (TopiaEntity entity : tmp) {
            // Null entries are skipped before recursing, which getAggregate does not do.
            if (entity != null) {
                result.add(entity);
                result.addAll(entity.getComposite());
            }
        }
        return result;
    }

    @Override
    public String toString() {
        // The fields are read directly, so printing an event fires no read events.
        return new ToStringBuilder(this)
                .append(PROPERTY_TYPE, type)
                .append(PROPERTY_VARIABLES, variables)
                .toString();
    }

}
