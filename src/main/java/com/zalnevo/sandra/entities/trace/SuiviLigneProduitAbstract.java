/*
 * Holds a product line follow-up: a compartments string and the product line it belongs to. Each
 * getter and setter wraps its field in pre and post read or write events from TopiaEntityAbstract.
 * accept and toString read the fields directly, so they raise no read events. Both graph walks
 * return new empty lists, because the line is only referenced.
 */
package com.zalnevo.sandra.entities.trace;

import com.zalnevo.sandra.entities.LigneProduit;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.melravel.topia.TopiaException;
import org.melravel.topia.persistence.EntityVisitor;
import org.melravel.topia.persistence.TopiaEntity;
import org.melravel.topia.persistence.TopiaEntityAbstract;

/**
 * Persistent state of a product line follow-up; accessors fire pre/post read or write events.
 */
public abstract class SuiviLigneProduitAbstract extends TopiaEntityAbstract implements SuiviLigneProduit {

    /**
     * Kept as one string exactly as given; nothing here splits it or checks its content.
     */
    protected String compartiments;

    /**
     * Null until set, and null again after its line is detached on deletion.
     */
    protected LigneProduit ligneProduit;

    private static final long serialVersionUID = 6149273093520846157L;

    /**
     * Visits each property in declaration order between start and end.
     */
    public void accept(EntityVisitor visitor) throws TopiaException {
        visitor.start(this);
        visitor.visit(this, PROPERTY_COMPARTIMENTS, String.class, compartiments);
        visitor.visit(this, PROPERTY_LIGNE_PRODUIT, LigneProduit.class, ligneProduit);
        visitor.end(this);
    }

    @Override
    public void setCompartiments(String compartiments) {
        String oldValue = this.compartiments;
        // The pre-write event still sees the previous compartments value in the field; the
        // post-write event runs after the assignment.
        fireOnPreWrite(PROPERTY_COMPARTIMENTS, oldValue, compartiments);
        this.compartiments = compartiments;
        fireOnPostWrite(PROPERTY_COMPARTIMENTS, oldValue, compartiments);
    }

    @Override
    public String getCompartiments() {
        fireOnPreRead(PROPERTY_COMPARTIMENTS, compartiments);
        String result = compartiments;
        fireOnPostRead(PROPERTY_COMPARTIMENTS, compartiments);
        return result;
    }

    @Override
    public void setLigneProduit(LigneProduit ligneProduit) {
        LigneProduit oldValue = this.ligneProduit;
        // When the line is detached on deletion, this fires with the line as oldValue and null as
        // the new value.
        fireOnPreWrite(PROPERTY_LIGNE_PRODUIT, oldValue, ligneProduit);
        this.ligneProduit = ligneProduit;
        fireOnPostWrite(PROPERTY_LIGNE_PRODUIT, oldValue, ligneProduit);
    }

    @Override
    public LigneProduit getLigneProduit() {
        // Both read events receive the current reference, which may be null.
        fireOnPreRead(PROPERTY_LIGNE_PRODUIT, ligneProduit);
        LigneProduit result = ligneProduit;
        fireOnPostRead(PROPERTY_LIGNE_PRODUIT, ligneProduit);
        return result;
    }

    @Override
    public List<TopiaEntity> getAggregate() throws TopiaException {
        // No aggregate property: always empty.
        List<TopiaEntity> tmp = new ArrayList<TopiaEntity>();
        // A fresh list is built on each call; the loop over the empty tmp never runs.
        List<TopiaEntity> result = new ArrayList<TopiaEntity>();
        for (TopiaEntity entity : tmp) {
            result.add(entity);
            result.addAll(entity.getAggregate());
        }
        return result;
    }

    @Override
    public List<TopiaEntity> getComposite() throws TopiaException {
        // The line is referenced, not owned: always empty.
        List<TopiaEntity> tmp = new ArrayList<TopiaEntity>();
        // Same fresh-list pattern: tmp gets nothing added, so the product line never appears in
        // the result.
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
        // The product line is appended as an object, so its own toString output is nested inside
        // this one.
        return new ToStringBuilder(this)
                .append(PROPERTY_COMPARTIMENTS, compartiments)
                .append(PROPERTY_LIGNE_PRODUIT, ligneProduit)
                .toString();
    }

}
