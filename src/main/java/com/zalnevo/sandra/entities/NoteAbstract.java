/*
 * Holds a Note's four properties behind accessors that fire pre and post events around every read
 * and write. accept passes the same properties to an EntityVisitor, named by the PROPERTY_
 * constants of Note, so the visitor and the events see the same names. getAggregate and
 * getComposite report no related entities, and toString prints the three plain values only.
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
 * Entity abstract implementation for Note.
 */
public abstract class NoteAbstract extends TopiaEntityAbstract implements Note {

    /** Field for nom property. */
    protected String nom;

    /** Field for description property. */
    protected String description;

    /** Field for contentType property. */
    protected String contentType;

    /** Field for eleveur property. */
    protected Eleveur eleveur;

    private static final long serialVersionUID = 3689348810327413297L;

    @Override
    public void accept(EntityVisitor visitor) throws TopiaException {
        visitor.start(this);
        // The visitor names come from the PROPERTY_ constants, the same ones the accessors use for
        // their events.
        visitor.visit(this, PROPERTY_NOM, String.class, nom);
        visitor.visit(this, PROPERTY_DESCRIPTION, String.class, description);
        visitor.visit(this, PROPERTY_CONTENT_TYPE, String.class, contentType);
        // The eleveur is passed as a reference; whether to walk into it is left to the visitor.
        visitor.visit(this, PROPERTY_ELEVEUR, Eleveur.class, eleveur);
        visitor.end(this);
    }

    @Override
    public void setNom(String nom) {
        // The old value is taken first so both events carry it; on a new note setNom("x") reports
        // null as the old value.
        String oldValue = this.nom;
        fireOnPreWrite(PROPERTY_NOM, oldValue, nom);
        this.nom = nom;
        fireOnPostWrite(PROPERTY_NOM, oldValue, nom);
    }

    @Override
    public String getNom() {
        // Each getter fires a pre-read event, copies the field, fires a post-read event and
        // returns the copy.
        fireOnPreRead(PROPERTY_NOM, this.nom);
        String result = this.nom;
        fireOnPostRead(PROPERTY_NOM, this.nom);
        return result;
    }

    @Override
    public void setDescription(String description) {
        String oldValue = this.description;
        fireOnPreWrite(PROPERTY_DESCRIPTION, oldValue, description);
        this.description = description;
        fireOnPostWrite(PROPERTY_DESCRIPTION, oldValue, description);
    }

    @Override
    public String getDescription() {
        fireOnPreRead(PROPERTY_DESCRIPTION, this.description);
        String result = this.description;
        fireOnPostRead(PROPERTY_DESCRIPTION, this.description);
        return result;
    }

    @Override
    public void setContentType(String contentType) {
        String oldValue = this.contentType;
        fireOnPreWrite(PROPERTY_CONTENT_TYPE, oldValue, contentType);
        // The content type is stored as given; no MIME format is checked here.
        this.contentType = contentType;
        fireOnPostWrite(PROPERTY_CONTENT_TYPE, oldValue, contentType);
    }

    @Override
    public String getContentType() {
        fireOnPreRead(PROPERTY_CONTENT_TYPE, this.contentType);
        String result = this.contentType;
        fireOnPostRead(PROPERTY_CONTENT_TYPE, this.contentType);
        return result;
    }

    @Override
    public void setEleveur(Eleveur eleveur) {
        // Only this side changes; the eleveur's notes collection is left as it is.
        Eleveur oldValue = this.eleveur;
        fireOnPreWrite(PROPERTY_ELEVEUR, oldValue, eleveur);
        this.eleveur = eleveur;
        fireOnPostWrite(PROPERTY_ELEVEUR, oldValue, eleveur);
    }

    @Override
    public Eleveur getEleveur() {
        // Returns whatever setEleveur last stored, which need not be an eleveur whose notes
        // contain this note.
        fireOnPreRead(PROPERTY_ELEVEUR, this.eleveur);
        Eleveur result = this.eleveur;
        fireOnPostRead(PROPERTY_ELEVEUR, this.eleveur);
        return result;
    }

    /**
     * A Note aggregates nothing, so the result is always empty.
     */
    @Override
    public List<TopiaEntity> getAggregate() throws TopiaException {
        // tmp is created empty and never filled, so the loop body never runs.
        List<TopiaEntity> tmp = new ArrayList<TopiaEntity>();
        List<TopiaEntity> result = new ArrayList<TopiaEntity>();
        for (TopiaEntity entity : tmp) {
            result.add(entity);
            result.addAll(entity.getAggregate());
        }
        return result;
    }

    /**
     * A Note owns nothing, so the result is always empty.
     */
    @Override
    public List<TopiaEntity> getComposite() throws TopiaException {
        // As in getAggregate, tmp stays empty and the loop never runs.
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
        // The eleveur is left out, so toString does not walk back into it.
        return new ToStringBuilder(this)
                .append(PROPERTY_NOM, nom)
                .append(PROPERTY_DESCRIPTION, description)
                .append(PROPERTY_CONTENT_TYPE, contentType)
                .toString();
    }

} //NoteAbstract
