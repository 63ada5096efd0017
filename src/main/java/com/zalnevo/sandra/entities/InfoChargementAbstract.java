/*
 * Stores the loading data of one product line and the line it belongs to: date, compartments,
 * quantity and a notify flag. Each field access fires the persistence layer's read and write
 * events. Setters and getters go through those events, accept walks the raw fields for a visitor,
 * and toString prints the plain values. getAggregate and getComposite both return empty lists, so
 * the linked LigneProduit is reported neither as aggregated nor as owned.
 */
package com.zalnevo.sandra.entities;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.melravel.topia.TopiaException;
import org.melravel.topia.persistence.EntityVisitor;
import org.melravel.topia.persistence.TopiaEntity;
import org.melravel.topia.persistence.TopiaEntityAbstract;

/**
 * Loading information of a <code>LigneProduit</code>.
 *
 * @see LigneProduit
 */
public abstract class InfoChargementAbstract extends TopiaEntityAbstract implements InfoChargement {

    /** Loading date */
    protected Date date;

    /** Loaded compartments of the truck */
    protected String compartiments;

    /** Loaded quantity */
    protected int quantite;

    /** True when the loading changed and must be notified */
    protected boolean notifier;

    /** The loaded <code>LigneProduit</code> */
    protected LigneProduit ligneProduit;

    /**
     * Changing this value makes previously serialized InfoChargement instances unreadable.
     */
    private static final long serialVersionUID = 3256719937563636292L;

    /**
     * {@inheritDoc}
     */
    @Override
    public void accept(EntityVisitor visitor) throws TopiaException {
        // The visitor gets the raw field values in declaration order and fires no read events.
        visitor.start(this);
        // Property names are string literals here and in every accessor, and they equal the
        // PROPERTY_ constants of InfoChargement. Renaming a property therefore means changing both
        // places.
        visitor.visit(this, "date", Date.class, date);
        visitor.visit(this, "compartiments", String.class, compartiments);
        visitor.visit(this, "quantite", int.class, quantite);
        visitor.visit(this, "notifier", boolean.class, notifier);
        // The visitor is handed the linked LigneProduit reference as stored, which may be null.
        visitor.visit(this, "ligneProduit", LigneProduit.class, ligneProduit);
        visitor.end(this);
    }

    /**
     * Each setter fires a pre-write event before the field changes and a post-write event after
     * it, both with the old and the new value.
     */
    @Override
    public void setDate(Date date) {
        Date oldValue = this.date;
        fireOnPreWrite("date", oldValue, date);
        this.date = date;
        fireOnPostWrite("date", oldValue, date);
    }

    @Override
    public Date getDate() {
        fireOnPreRead("date", this.date);
        // The same Date object is returned, not a copy. A caller that changes it alters the stored
        // date without any write event.
        Date result = this.date;
        fireOnPostRead("date", this.date);
        return result;
    }

    @Override
    public void setCompartiments(String compartiments) {
        String oldValue = this.compartiments;
        fireOnPreWrite("compartiments", oldValue, compartiments);
        this.compartiments = compartiments;
        fireOnPostWrite("compartiments", oldValue, compartiments);
    }

    @Override
    public String getCompartiments() {
        fireOnPreRead("compartiments", this.compartiments);
        String result = this.compartiments;
        fireOnPostRead("compartiments", this.compartiments);
        return result;
    }

    @Override
    public void setQuantite(int quantite) {
        // quantite is a primitive int, so a new entity starts at 0 and no null quantity can be
        // stored.
        int oldValue = this.quantite;
        fireOnPreWrite("quantite", oldValue, quantite);
        this.quantite = quantite;
        fireOnPostWrite("quantite", oldValue, quantite);
    }

    @Override
    public int getQuantite() {
        fireOnPreRead("quantite", this.quantite);
        int result = this.quantite;
        fireOnPostRead("quantite", this.quantite);
        return result;
    }

    @Override
    public void setNotifier(boolean notifier) {
        boolean oldValue = this.notifier;
        fireOnPreWrite("notifier", oldValue, notifier);
        this.notifier = notifier;
        fireOnPostWrite("notifier", oldValue, notifier);
    }

    @Override
    public boolean isNotifier() {
        // isNotifier and getNotifier read the same field and fire the same events, so either name
        // gives the same result. Keeping their bodies identical keeps that true.
        fireOnPreRead("notifier", this.notifier);
        boolean result = this.notifier;
        fireOnPostRead("notifier", this.notifier);
        return result;
    }

    @Override
    public boolean getNotifier() {
        fireOnPreRead("notifier", this.notifier);
        boolean result = this.notifier;
        fireOnPostRead("notifier", this.notifier);
        return result;
    }

    @Override
    public void setLigneProduit(LigneProduit ligneProduit) {
        // Nothing in this setter touches the LigneProduit itself, so LigneProduit.infoChargement
        // is not updated here. The caller sets both sides of the link.
        LigneProduit oldValue = this.ligneProduit;
        fireOnPreWrite("ligneProduit", oldValue, ligneProduit);
        this.ligneProduit = ligneProduit;
        fireOnPostWrite("ligneProduit", oldValue, ligneProduit);
    }

    @Override
    public LigneProduit getLigneProduit() {
        fireOnPreRead("ligneProduit", this.ligneProduit);
        LigneProduit result = this.ligneProduit;
        fireOnPostRead("ligneProduit", this.ligneProduit);
        return result;
    }

    /** {@inheritDoc} */
    @Override
    public List<TopiaEntity> getAggregate() throws TopiaException {
        List<TopiaEntity> tmp = new ArrayList<TopiaEntity>();
        List<TopiaEntity> result = new ArrayList<TopiaEntity>();
        // If tmp had entries, each would be added and then its own aggregate appended,
        // recursively. This loop has no null check, unlike the one in getComposite.
        for (TopiaEntity entity : tmp) {
            result.add(entity);
            result.addAll(entity.getAggregate());
        }
        return result;
    }

    /** {@inheritDoc} */
    @Override
    public List<TopiaEntity> getComposite() throws TopiaException {
        List<TopiaEntity> tmp = new ArrayList<TopiaEntity>();
        // Nothing is added to tmp, so this always returns an empty list.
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
        // ligneProduit is left out: it points back at this entity.
        return new ToStringBuilder(this)
                .append("date", date)
                .append("compartiments", compartiments)
                .append("quantite", quantite)
                .append("notifier", notifier)
                .toString();
    }

}
