/*
 * Holds the four stored properties of an order and wraps each field access in read and write
 * events from the inherited TopiaEntityAbstract fire methods. Setters and getters are the normal
 * route to the fields. accept instead walks the raw values for a visitor without those events.
 * getAggregate and getComposite report related entities and both build empty lists here.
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
 * Entity abstract implementation for Commande.
 */
public abstract class CommandeAbstract extends TopiaEntityAbstract implements Commande {

    /** Field for numero property. */
    protected String numero;

    /** Field for commentaire property. */
    protected String commentaire;

    /** Field for actif property. */
    protected boolean actif;

    /** Field for contrainteHoraire property. */
    protected String contrainteHoraire;

    /**
     * Kept fixed so that serialized orders stay readable, since changing it makes older serialized
     * instances fail to load.
     */
    private static final long serialVersionUID = 3832907720356378419L;

    @Override
    public void accept(EntityVisitor visitor) throws TopiaException {
        // Properties are visited between start and end in the order numero, commentaire, actif,
        // contrainteHoraire. The raw fields are passed, so no read event fires. A new property
        // must be added here as well as in its setter, its getter and toString.
        visitor.start(this);
        visitor.visit(this, PROPERTY_NUMERO, String.class, numero);
        visitor.visit(this, PROPERTY_COMMENTAIRE, String.class, commentaire);
        // actif is declared to the visitor as the primitive boolean.class, not Boolean.class.
        visitor.visit(this, PROPERTY_ACTIF, boolean.class, actif);
        visitor.visit(this, PROPERTY_CONTRAINTE_HORAIRE, String.class, contrainteHoraire);
        visitor.end(this);
    }

    @Override
    public void setNumero(String numero) {
        // The old value is captured before the assignment so that both the pre-write and
        // post-write events carry the old and the new value. For example, they carry null and
        // "C123" on the first call with "C123".
        String oldValue = this.numero;
        fireOnPreWrite(PROPERTY_NUMERO, oldValue, numero);
        this.numero = numero;
        fireOnPostWrite(PROPERTY_NUMERO, oldValue, numero);
    }

    @Override
    public String getNumero() {
        fireOnPreRead(PROPERTY_NUMERO, this.numero);
        // The value returned is the field as read after the pre-read event and before the
        // post-read event.
        String result = this.numero;
        fireOnPostRead(PROPERTY_NUMERO, this.numero);
        return result;
    }

    @Override
    public void setCommentaire(String commentaire) {
        String oldValue = this.commentaire;
        fireOnPreWrite(PROPERTY_COMMENTAIRE, oldValue, commentaire);
        this.commentaire = commentaire;
        fireOnPostWrite(PROPERTY_COMMENTAIRE, oldValue, commentaire);
    }

    @Override
    public String getCommentaire() {
        fireOnPreRead(PROPERTY_COMMENTAIRE, this.commentaire);
        String result = this.commentaire;
        fireOnPostRead(PROPERTY_COMMENTAIRE, this.commentaire);
        return result;
    }

    @Override
    public void setActif(boolean actif) {
        boolean oldValue = this.actif;
        fireOnPreWrite(PROPERTY_ACTIF, oldValue, actif);
        this.actif = actif;
        fireOnPostWrite(PROPERTY_ACTIF, oldValue, actif);
    }

    @Override
    public boolean isActif() {
        fireOnPreRead(PROPERTY_ACTIF, this.actif);
        boolean result = this.actif;
        fireOnPostRead(PROPERTY_ACTIF, this.actif);
        return result;
    }

    @Override
    public void setContrainteHoraire(String contrainteHoraire) {
        String oldValue = this.contrainteHoraire;
        fireOnPreWrite(PROPERTY_CONTRAINTE_HORAIRE, oldValue, contrainteHoraire);
        this.contrainteHoraire = contrainteHoraire;
        fireOnPostWrite(PROPERTY_CONTRAINTE_HORAIRE, oldValue, contrainteHoraire);
    }

    @Override
    public String getContrainteHoraire() {
        fireOnPreRead(PROPERTY_CONTRAINTE_HORAIRE, this.contrainteHoraire);
        String result = this.contrainteHoraire;
        fireOnPostRead(PROPERTY_CONTRAINTE_HORAIRE, this.contrainteHoraire);
        return result;
    }

    /**
     * A Commande aggregates nothing, so the result is always empty.
     */
    @Override
    public List<TopiaEntity> getAggregate() throws TopiaException {
        List<TopiaEntity> tmp = new ArrayList<TopiaEntity>();
        List<TopiaEntity> result = new ArrayList<TopiaEntity>();
        // If tmp had entries, each would be added followed by its own aggregate, depth first.
        // Unlike the loop in getComposite, no null check is made.
        for (TopiaEntity entity : tmp) {
            result.add(entity);
            result.addAll(entity.getAggregate());
        }
        return result;
    }

    /**
     * A Commande owns nothing; its product lines belong to their Etape. The result is always
     * empty.
     */
    @Override
    public List<TopiaEntity> getComposite() throws TopiaException {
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
        // toString reads the fields directly, so unlike the getters it fires no read event.
        return new ToStringBuilder(this)
                .append(PROPERTY_NUMERO, numero)
                .append(PROPERTY_COMMENTAIRE, commentaire)
                .append(PROPERTY_ACTIF, actif)
                .append(PROPERTY_CONTRAINTE_HORAIRE, contrainteHoraire)
                .toString();
    }

} //CommandeAbstract
