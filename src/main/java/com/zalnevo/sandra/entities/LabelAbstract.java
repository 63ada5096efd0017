/*
 * Stores a label's categorie, id and valeur, and fires the persistence layer's read and write
 * events around each field access through the inherited fire methods. accept hands the raw fields
 * to a visitor and toString prints them. getAggregate and getComposite build empty lists because a
 * label links to no other entity.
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
 * Entity abstract implementation for Label.
 */
public abstract class LabelAbstract extends TopiaEntityAbstract implements Label {

    /** Field for categorie property. */
    protected String categorie;

    /** Field for id property. */
    protected String id;

    /** Field for valeur property. */
    protected String valeur;

    /**
     * Kept fixed so that serialized labels stay readable, since changing it makes older serialized
     * instances fail to load.
     */
    private static final long serialVersionUID = 3257850965406921273L;

    @Override
    public void accept(EntityVisitor visitor) throws TopiaException {
        visitor.start(this);
        // The visit order is categorie, id, valeur, with the raw fields, so visiting fires no read
        // events.
        visitor.visit(this, PROPERTY_CATEGORIE, String.class, categorie);
        visitor.visit(this, PROPERTY_ID, String.class, id);
        visitor.visit(this, PROPERTY_VALEUR, String.class, valeur);
        visitor.end(this);
    }

    @Override
    public void setCategorie(String categorie) {
        String oldValue = this.categorie;
        fireOnPreWrite(PROPERTY_CATEGORIE, oldValue, categorie);
        this.categorie = categorie;
        fireOnPostWrite(PROPERTY_CATEGORIE, oldValue, categorie);
    }

    @Override
    public String getCategorie() {
        fireOnPreRead(PROPERTY_CATEGORIE, this.categorie);
        String result = this.categorie;
        fireOnPostRead(PROPERTY_CATEGORIE, this.categorie);
        return result;
    }

    @Override
    public void setId(String id) {
        // Because id and categorie together form the natural id, changing either through these
        // setters changes which key findByNaturalId matches for this label. The write events
        // report both the old and the new value.
        String oldValue = this.id;
        fireOnPreWrite(PROPERTY_ID, oldValue, id);
        this.id = id;
        fireOnPostWrite(PROPERTY_ID, oldValue, id);
    }

    @Override
    public String getId() {
        fireOnPreRead(PROPERTY_ID, this.id);
        // The returned value is the field as read after the pre-read event fires.
        String result = this.id;
        fireOnPostRead(PROPERTY_ID, this.id);
        return result;
    }

    @Override
    public void setValeur(String valeur) {
        String oldValue = this.valeur;
        fireOnPreWrite(PROPERTY_VALEUR, oldValue, valeur);
        this.valeur = valeur;
        fireOnPostWrite(PROPERTY_VALEUR, oldValue, valeur);
    }

    @Override
    public String getValeur() {
        fireOnPreRead(PROPERTY_VALEUR, this.valeur);
        String result = this.valeur;
        fireOnPostRead(PROPERTY_VALEUR, this.valeur);
        return result;
    }

    /**
     * A Label aggregates nothing, so the result is always empty.
     */
    @Override
    public List<TopiaEntity> getAggregate() throws TopiaException {
        List<TopiaEntity> tmp = new ArrayList<TopiaEntity>();
        List<TopiaEntity> result = new ArrayList<TopiaEntity>();
        for (TopiaEntity entity : tmp) {
            result.add(entity);
            result.addAll(entity.getAggregate());
        }
        return result;
    }

    /**
     * A Label owns nothing, so the result is always empty.
     */
    @Override
    public List<TopiaEntity> getComposite() throws TopiaException {
        List<TopiaEntity> tmp = new ArrayList<TopiaEntity>();
        List<TopiaEntity> result = new ArrayList<TopiaEntity>();
        // Null entries would be skipped here, while getAggregate's loop has no such check. Both
        // loops recurse into each entry's own list.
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
        // The three values are read straight from the fields, so printing a label fires no read
        // events.
        return new ToStringBuilder(this)
                .append(PROPERTY_CATEGORIE, categorie)
                .append(PROPERTY_ID, id)
                .append(PROPERTY_VALEUR, valeur)
                .toString();
    }

} //LabelAbstract
