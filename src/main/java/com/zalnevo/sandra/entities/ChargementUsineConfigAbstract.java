/*
 * Holds the state of a ChargementUsineConfig as plain fields and routes every access through the
 * persistence events of TopiaEntityAbstract. Setters fire pre- and post-write events around the
 * assignment, and getters fire pre- and post-read events around the read. accept hands the raw
 * fields to an EntityVisitor between start and end, and toString prints them without events.
 * getAggregate and getComposite list no dependants, so the linked Usine appears in neither.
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
 * Settings of the loading planning of an <code>Usine</code>.
 *
 * @see Usine
 */
public abstract class ChargementUsineConfigAbstract extends TopiaEntityAbstract implements ChargementUsineConfig {

    /** Number of hours shown in the planning */
    protected int nombreHeures;

    /** Position of the current hour in the planning */
    protected int positionHeureActuelle;

    /** Fixed loading time per tour */
    protected int tempFixeParTournee;

    /** Fixed loading time per product line */
    protected int tempFixeParLigneProduit;

    /** Loading time per unit of quantity */
    protected int tempVariableParQuantite;

    /** The configured <code>Usine</code> */
    protected Usine usine;

    /**
     * Changing this value makes previously serialized ChargementUsineConfig instances unreadable.
     */
    private static final long serialVersionUID = 3977298829323876153L;

    /**
     * {@inheritDoc}
     */
    @Override
    public void accept(EntityVisitor visitor) throws TopiaException {
        // The visitor gets the raw field values in declaration order and fires no read events.
        visitor.start(this);
        visitor.visit(this, "nombreHeures", int.class, nombreHeures);
        visitor.visit(this, "positionHeureActuelle", int.class, positionHeureActuelle);
        visitor.visit(this, "tempFixeParTournee", int.class, tempFixeParTournee);
        visitor.visit(this, "tempFixeParLigneProduit", int.class, tempFixeParLigneProduit);
        visitor.visit(this, "tempVariableParQuantite", int.class, tempVariableParQuantite);
        // The usine goes to the visitor as the reference held, possibly null, typed as the Usine
        // contract.
        visitor.visit(this, "usine", Usine.class, usine);
        visitor.end(this);
    }

    /**
     * Each setter fires a pre-write event before the field changes and a post-write event after
     * it, both with the old and the new value.
     */
    @Override
    public void setNombreHeures(int nombreHeures) {
        // The old value is kept before the assignment so that both events carry it. Setting 8 over
        // 6 fires pre-write (6, 8), stores 8, then fires post-write (6, 8).
        int oldValue = this.nombreHeures;
        fireOnPreWrite("nombreHeures", oldValue, nombreHeures);
        this.nombreHeures = nombreHeures;
        fireOnPostWrite("nombreHeures", oldValue, nombreHeures);
    }

    /**
     * Getters fire both read events on every call, so repeated reads of one property trigger them
     * each time.
     */
    @Override
    public int getNombreHeures() {
        // Both read events carry the current value; the result is copied between them and returned
        // after the post-read event.
        fireOnPreRead("nombreHeures", this.nombreHeures);
        int result = this.nombreHeures;
        fireOnPostRead("nombreHeures", this.nombreHeures);
        return result;
    }

    @Override
    public void setPositionHeureActuelle(int positionHeureActuelle) {
        int oldValue = this.positionHeureActuelle;
        fireOnPreWrite("positionHeureActuelle", oldValue, positionHeureActuelle);
        this.positionHeureActuelle = positionHeureActuelle;
        fireOnPostWrite("positionHeureActuelle", oldValue, positionHeureActuelle);
    }

    @Override
    public int getPositionHeureActuelle() {
        fireOnPreRead("positionHeureActuelle", this.positionHeureActuelle);
        int result = this.positionHeureActuelle;
        fireOnPostRead("positionHeureActuelle", this.positionHeureActuelle);
        return result;
    }

    @Override
    public void setTempFixeParTournee(int tempFixeParTournee) {
        int oldValue = this.tempFixeParTournee;
        fireOnPreWrite("tempFixeParTournee", oldValue, tempFixeParTournee);
        this.tempFixeParTournee = tempFixeParTournee;
        fireOnPostWrite("tempFixeParTournee", oldValue, tempFixeParTournee);
    }

    @Override
    public int getTempFixeParTournee() {
        fireOnPreRead("tempFixeParTournee", this.tempFixeParTournee);
        int result = this.tempFixeParTournee;
        fireOnPostRead("tempFixeParTournee", this.tempFixeParTournee);
        return result;
    }

    @Override
    public void setTempFixeParLigneProduit(int tempFixeParLigneProduit) {
        // Same pattern as setNombreHeures; the event name string must match the PROPERTY_ constant
        // of the interface.
        int oldValue = this.tempFixeParLigneProduit;
        fireOnPreWrite("tempFixeParLigneProduit", oldValue, tempFixeParLigneProduit);
        this.tempFixeParLigneProduit = tempFixeParLigneProduit;
        fireOnPostWrite("tempFixeParLigneProduit", oldValue, tempFixeParLigneProduit);
    }

    @Override
    public int getTempFixeParLigneProduit() {
        fireOnPreRead("tempFixeParLigneProduit", this.tempFixeParLigneProduit);
        int result = this.tempFixeParLigneProduit;
        fireOnPostRead("tempFixeParLigneProduit", this.tempFixeParLigneProduit);
        return result;
    }

    /**
     * Like every setter here, it fires both events even when the new value equals the old one,
     * since nothing compares them.
     */
    @Override
    public void setTempVariableParQuantite(int tempVariableParQuantite) {
        int oldValue = this.tempVariableParQuantite;
        fireOnPreWrite("tempVariableParQuantite", oldValue, tempVariableParQuantite);
        this.tempVariableParQuantite = tempVariableParQuantite;
        fireOnPostWrite("tempVariableParQuantite", oldValue, tempVariableParQuantite);
    }

    @Override
    public int getTempVariableParQuantite() {
        fireOnPreRead("tempVariableParQuantite", this.tempVariableParQuantite);
        int result = this.tempVariableParQuantite;
        fireOnPostRead("tempVariableParQuantite", this.tempVariableParQuantite);
        return result;
    }

    @Override
    public void setUsine(Usine usine) {
        // The reference is stored as given and nothing here rejects null, so null unlinks the
        // Usine and the events report the previous one as the old value.
        Usine oldValue = this.usine;
        fireOnPreWrite("usine", oldValue, usine);
        this.usine = usine;
        fireOnPostWrite("usine", oldValue, usine);
    }

    @Override
    public Usine getUsine() {
        // Returns the held reference; reading it fires the events but loads nothing here.
        fireOnPreRead("usine", this.usine);
        Usine result = this.usine;
        fireOnPostRead("usine", this.usine);
        return result;
    }

    /** {@inheritDoc} */
    @Override
    public List<TopiaEntity> getAggregate() throws TopiaException {
        // Dependants would be gathered in tmp and each expanded with its own aggregate, depth
        // first; tmp stays empty, so the result is always empty.
        List<TopiaEntity> tmp = new ArrayList<TopiaEntity>();
        List<TopiaEntity> result = new ArrayList<TopiaEntity>();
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
        // Null entries would be skipped before recursing into each entity's own composite.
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
        // Reads the fields directly, so printing fires no read events, and the usine is appended
        // through its own toString.
        return new ToStringBuilder(this)
                .append("nombreHeures", nombreHeures)
                .append("positionHeureActuelle", positionHeureActuelle)
                .append("tempFixeParTournee", tempFixeParTournee)
                .append("tempFixeParLigneProduit", tempFixeParLigneProduit)
                .append("tempVariableParQuantite", tempVariableParQuantite)
                .append("usine", usine)
                .toString();
    }

}
