/*
 * Holds the four values of a stop report (delivery status, delivery comment, delivery time and a
 * purge counter). Each getter and setter wraps its field access in pre and post read or write
 * events from TopiaEntityAbstract. accept and toString read the fields directly, so they raise no
 * read events. The report has no aggregate or composite children, so graph walks stop here.
 * SuiviEtapeAbstract.getComposite reaches it as the owned child of a stop follow-up.
 */
package com.zalnevo.sandra.entities.trace;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.melravel.topia.TopiaException;
import org.melravel.topia.persistence.EntityVisitor;
import org.melravel.topia.persistence.TopiaEntity;
import org.melravel.topia.persistence.TopiaEntityAbstract;

/**
 * Persistent state of a stop report; accessors fire pre/post read or write events.
 */
public abstract class CREtapeAbstract extends TopiaEntityAbstract implements CREtape {

    /**
     * Stored exactly as given; no set of allowed values is checked here, and it stays null until
     * set.
     */
    protected String livraisonStatut;

    protected String commentaireLivraison;

    /**
     * Null until a delivery time is set; the setter stores the given reference as is.
     */
    protected Date etapeHeureLivraison;

    /**
     * A primitive int, so a fresh instance reads 0 rather than null.
     */
    protected int purge;

    private static final long serialVersionUID = 5329183730431478018L;

    /**
     * Visits each property in declaration order between start and end.
     */
    public void accept(EntityVisitor visitor) throws TopiaException {
        visitor.start(this);
        visitor.visit(this, PROPERTY_LIVRAISON_STATUT, String.class, livraisonStatut);
        visitor.visit(this, PROPERTY_COMMENTAIRE_LIVRAISON, String.class, commentaireLivraison);
        visitor.visit(this, PROPERTY_ETAPE_HEURE_LIVRAISON, Date.class, etapeHeureLivraison);
        // The type token is int.class, while the value reaches the visitor autoboxed as an
        // Integer.
        visitor.visit(this, PROPERTY_PURGE, int.class, purge);
        visitor.end(this);
    }

    @Override
    public void setLivraisonStatut(String livraisonStatut) {
        String oldValue = this.livraisonStatut;
        // The pre-write event runs while the field still holds oldValue, so anything reading the
        // entity at that point sees the previous status; the post-write event runs only after the
        // assignment.
        fireOnPreWrite(PROPERTY_LIVRAISON_STATUT, oldValue, livraisonStatut);
        this.livraisonStatut = livraisonStatut;
        fireOnPostWrite(PROPERTY_LIVRAISON_STATUT, oldValue, livraisonStatut);
    }

    @Override
    public String getLivraisonStatut() {
        // Both read events receive the current field value; the returned value is whatever the
        // field holds after the pre-read event.
        fireOnPreRead(PROPERTY_LIVRAISON_STATUT, livraisonStatut);
        String result = livraisonStatut;
        fireOnPostRead(PROPERTY_LIVRAISON_STATUT, livraisonStatut);
        return result;
    }

    @Override
    public void setCommentaireLivraison(String commentaireLivraison) {
        String oldValue = this.commentaireLivraison;
        fireOnPreWrite(PROPERTY_COMMENTAIRE_LIVRAISON, oldValue, commentaireLivraison);
        this.commentaireLivraison = commentaireLivraison;
        fireOnPostWrite(PROPERTY_COMMENTAIRE_LIVRAISON, oldValue, commentaireLivraison);
    }

    @Override
    public String getCommentaireLivraison() {
        fireOnPreRead(PROPERTY_COMMENTAIRE_LIVRAISON, commentaireLivraison);
        String result = commentaireLivraison;
        fireOnPostRead(PROPERTY_COMMENTAIRE_LIVRAISON, commentaireLivraison);
        return result;
    }

    @Override
    public void setEtapeHeureLivraison(Date etapeHeureLivraison) {
        Date oldValue = this.etapeHeureLivraison;
        fireOnPreWrite(PROPERTY_ETAPE_HEURE_LIVRAISON, oldValue, etapeHeureLivraison);
        this.etapeHeureLivraison = etapeHeureLivraison;
        fireOnPostWrite(PROPERTY_ETAPE_HEURE_LIVRAISON, oldValue, etapeHeureLivraison);
    }

    @Override
    public Date getEtapeHeureLivraison() {
        fireOnPreRead(PROPERTY_ETAPE_HEURE_LIVRAISON, etapeHeureLivraison);
        Date result = etapeHeureLivraison;
        fireOnPostRead(PROPERTY_ETAPE_HEURE_LIVRAISON, etapeHeureLivraison);
        return result;
    }

    @Override
    public void setPurge(int purge) {
        // On a fresh entity oldValue is 0, so setting 3 fires both write events with (0, 3), each
        // boxed.
        int oldValue = this.purge;
        fireOnPreWrite(PROPERTY_PURGE, oldValue, purge);
        this.purge = purge;
        fireOnPostWrite(PROPERTY_PURGE, oldValue, purge);
    }

    @Override
    public int getPurge() {
        fireOnPreRead(PROPERTY_PURGE, purge);
        int result = purge;
        fireOnPostRead(PROPERTY_PURGE, purge);
        return result;
    }

    @Override
    public List<TopiaEntity> getAggregate() throws TopiaException {
        // No aggregate property: always empty.
        List<TopiaEntity> tmp = new ArrayList<TopiaEntity>();
        // A new list is built on each call, so a caller may add to it without touching the entity;
        // the loop over the empty tmp never runs.
        List<TopiaEntity> result = new ArrayList<TopiaEntity>();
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
        // Same fresh-list pattern as getAggregate: tmp gets nothing added, so the null check and
        // the recursion never run.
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
        // The default commons-lang style prints the class name, identity hash and name=value
        // pairs, with null shown as <null>; a fresh entity prints purge=0 and <null> for the other
        // three fields.
        return new ToStringBuilder(this)
                .append(PROPERTY_LIVRAISON_STATUT, livraisonStatut)
                .append(PROPERTY_COMMENTAIRE_LIVRAISON, commentaireLivraison)
                .append(PROPERTY_ETAPE_HEURE_LIVRAISON, etapeHeureLivraison)
                .append(PROPERTY_PURGE, purge)
                .toString();
    }

}
