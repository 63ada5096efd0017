/*
 * Holds the code, name and societe of a carrier and routes reads and writes made through its
 * accessors into the entity's event hooks. Each setter keeps the old value, fires a pre-write
 * event, assigns, then fires a post-write event with both values. Each getter copies the field
 * between a pre-read and a post-read event. accept and toString read the fields directly, so they
 * fire no events.
 */
package com.zalnevo.sandra.entities;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.melravel.topia.TopiaException;
import org.melravel.topia.persistence.EntityVisitor;
import org.melravel.topia.persistence.TopiaEntity;
import org.melravel.topia.persistence.TopiaEntityAbstract;

/**
 * Entity abstract implementation for Transporteur.
 */
public abstract class TransporteurAbstract extends TopiaEntityAbstract implements Transporteur {

    /** Field for code property. */
    protected String code;

    /** Field for name property. */
    protected String name;

    /** Field for societe property. */
    protected Societe societe;

    private static final long serialVersionUID = 3546364218519054640L;

    @Override
    public void accept(EntityVisitor visitor) throws TopiaException {
        // start and end bracket the visits, and the properties come in the order code, name,
        // societe.
        visitor.start(this);
        visitor.visit(this, PROPERTY_CODE, String.class, code);
        visitor.visit(this, PROPERTY_NAME, String.class, name);
        visitor.visit(this, PROPERTY_SOCIETE, Societe.class, societe);
        visitor.end(this);
    }

    @Override
    public void setCode(String code) {
        // The old value is read before the assignment so both events can report it; if a pre-write
        // listener throws, the field keeps its old value.
        String oldValue = this.code;
        fireOnPreWrite(PROPERTY_CODE, oldValue, code);
        this.code = code;
        fireOnPostWrite(PROPERTY_CODE, oldValue, code);
    }

    @Override
    public String getCode() {
        // The field is copied into result between the two read events, so the value returned is
        // the one seen right after the pre-read event.
        fireOnPreRead(PROPERTY_CODE, this.code);
        String result = this.code;
        fireOnPostRead(PROPERTY_CODE, this.code);
        return result;
    }

    @Override
    public void setName(String name) {
        String oldValue = this.name;
        fireOnPreWrite(PROPERTY_NAME, oldValue, name);
        this.name = name;
        fireOnPostWrite(PROPERTY_NAME, oldValue, name);
    }

    @Override
    public String getName() {
        fireOnPreRead(PROPERTY_NAME, this.name);
        String result = this.name;
        fireOnPostRead(PROPERTY_NAME, this.name);
        return result;
    }

    @Override
    public void setSociete(Societe societe) {
        Societe oldValue = this.societe;
        fireOnPreWrite(PROPERTY_SOCIETE, oldValue, societe);
        // Null is accepted, and both events then carry null as the new value.
        this.societe = societe;
        fireOnPostWrite(PROPERTY_SOCIETE, oldValue, societe);
    }

    @Override
    public Societe getSociete() {
        fireOnPreRead(PROPERTY_SOCIETE, this.societe);
        Societe result = this.societe;
        fireOnPostRead(PROPERTY_SOCIETE, this.societe);
        return result;
    }

    /**
     * A Transporteur aggregates nothing, so the result is always empty.
     */
    @Override
    public List<TopiaEntity> getAggregate() throws TopiaException {
        // The loop would add each entity followed by its own aggregate, depth first; tmp is
        // created empty, so it never runs.
        List<TopiaEntity> tmp = new ArrayList<TopiaEntity>();
        List<TopiaEntity> result = new ArrayList<TopiaEntity>();
        for (TopiaEntity entity : tmp) {
            result.add(entity);
            result.addAll(entity.getAggregate());
        }
        return result;
    }

    /**
     * The societe is only referenced, not owned, so the result is always empty.
     */
    @Override
    public List<TopiaEntity> getComposite() throws TopiaException {
        List<TopiaEntity> tmp = new ArrayList<TopiaEntity>();
        List<TopiaEntity> result = new ArrayList<TopiaEntity>();
        for (TopiaEntity entity : tmp) {
            // Null entries would be skipped here, unlike in getAggregate; with tmp empty the check
            // is never reached.
            if (entity != null) {
                result.add(entity);
                result.addAll(entity.getComposite());
            }
        }
        return result;
    }

    @Override
    public String toString() {
        // The societe is printed through its own toString, and a null field shows as <null>.
        return new ToStringBuilder(this)
                .append(PROPERTY_CODE, code)
                .append(PROPERTY_NAME, name)
                .append(PROPERTY_SOCIETE, societe)
                .toString();
    }

} //TransporteurAbstract
