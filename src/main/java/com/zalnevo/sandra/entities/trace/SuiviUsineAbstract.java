/*
 * Holds one entity's state: three int and five Date properties, a collection of SuiviLigneProduit,
 * and single references to CRUsine and Usine. Each scalar and reference setter reads the old value
 * first and then fires pre- and post-write events around the assignment. Each matching getter
 * fires pre- and post-read events around the read. The collection is created on the first add.
 * Add, addAll, set, remove and clear fire write events, but the plain collection getter fires
 * none. accept reports every property to a visitor in a fixed order. getComposite gathers the
 * collection entries and the CRUsine together with their own composites, and leaves out the Usine.
 */
package com.zalnevo.sandra.entities.trace;

import com.zalnevo.sandra.entities.Usine;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.melravel.topia.TopiaException;
import org.melravel.topia.persistence.EntityVisitor;
import org.melravel.topia.persistence.TopiaEntity;
import org.melravel.topia.persistence.TopiaEntityAbstract;
import org.melravel.topia.persistence.util.TopiaEntityHelper;

/**
 * Suivi pour une usine dans un suivi de tour
 */
public abstract class SuiviUsineAbstract extends TopiaEntityAbstract implements SuiviUsine {

    /**
     * The three int properties start at 0 until set, and as primitives they can never be null in
     * events or visitor calls.
     */
    protected int creationOrdre;

    protected int nouvelleOrdre;

    /**
     * Date values are assigned and returned as the same objects, so a change made to a returned
     * Date alters this entity without any write event.
     */
    protected Date dateEntree;

    protected Date dateSortie;

    protected Date tempsChargement;

    protected Date heureChargement;

    protected int chargePar;

    protected Date dateChargementPrevue;

    /**
     * Stays null until addSuiviLigneProduit or setSuiviLigneProduit assigns it; the size,
     * emptiness and clear methods treat null as empty.
     */
    protected Collection<SuiviLigneProduit> suiviLigneProduit;

    protected CRUsine cRUsine;

    protected Usine usine;

    private static final long serialVersionUID = 3631653063128004705L;

    /**
     * {@inheritDoc}
     */
    public void accept(EntityVisitor visitor) throws TopiaException {
        // The visitor sees start, then every property in declaration order, then end; the
        // collection is reported with its element type as an extra argument, which sets it apart
        // from the single references.
        visitor.start(this);
        visitor.visit(this, "creationOrdre", int.class, creationOrdre);
        visitor.visit(this, "nouvelleOrdre", int.class, nouvelleOrdre);
        visitor.visit(this, "dateEntree", Date.class, dateEntree);
        visitor.visit(this, "dateSortie", Date.class, dateSortie);
        visitor.visit(this, "tempsChargement", Date.class, tempsChargement);
        visitor.visit(this, "heureChargement", Date.class, heureChargement);
        visitor.visit(this, "chargePar", int.class, chargePar);
        visitor.visit(this, "dateChargementPrevue", Date.class, dateChargementPrevue);
        visitor.visit(this, "suiviLigneProduit", Collection.class, SuiviLigneProduit.class, suiviLigneProduit);
        visitor.visit(this, "cRUsine", CRUsine.class, cRUsine);
        visitor.visit(this, "usine", Usine.class, usine);
        visitor.end(this);
    }

    @Override
    public void setCreationOrdre(int creationOrdre) {
        // The old value is captured before anything changes so both events carry old and new; the
        // post-write event fires only after the assignment, and every setter below follows this
        // order.
        int oldValue = this.creationOrdre;
        fireOnPreWrite("creationOrdre", oldValue, creationOrdre);
        this.creationOrdre = creationOrdre;
        fireOnPostWrite("creationOrdre", oldValue, creationOrdre);
    }

    @Override
    public int getCreationOrdre() {
        // Both read events pass the current field value, and the value returned is the one read
        // between them; every getter below except getSuiviLigneProduit follows this pattern.
        fireOnPreRead("creationOrdre", this.creationOrdre);
        int result = creationOrdre;
        fireOnPostRead("creationOrdre", this.creationOrdre);
        return result;
    }

    @Override
    public void setNouvelleOrdre(int nouvelleOrdre) {
        int oldValue = this.nouvelleOrdre;
        fireOnPreWrite("nouvelleOrdre", oldValue, nouvelleOrdre);
        this.nouvelleOrdre = nouvelleOrdre;
        fireOnPostWrite("nouvelleOrdre", oldValue, nouvelleOrdre);
    }

    @Override
    public int getNouvelleOrdre() {
        fireOnPreRead("nouvelleOrdre", this.nouvelleOrdre);
        int result = nouvelleOrdre;
        fireOnPostRead("nouvelleOrdre", this.nouvelleOrdre);
        return result;
    }

    @Override
    public void setDateEntree(Date dateEntree) {
        Date oldValue = this.dateEntree;
        fireOnPreWrite("dateEntree", oldValue, dateEntree);
        this.dateEntree = dateEntree;
        fireOnPostWrite("dateEntree", oldValue, dateEntree);
    }

    @Override
    public Date getDateEntree() {
        fireOnPreRead("dateEntree", this.dateEntree);
        Date result = dateEntree;
        fireOnPostRead("dateEntree", this.dateEntree);
        return result;
    }

    @Override
    public void setDateSortie(Date dateSortie) {
        Date oldValue = this.dateSortie;
        fireOnPreWrite("dateSortie", oldValue, dateSortie);
        this.dateSortie = dateSortie;
        fireOnPostWrite("dateSortie", oldValue, dateSortie);
    }

    @Override
    public Date getDateSortie() {
        fireOnPreRead("dateSortie", this.dateSortie);
        Date result = dateSortie;
        fireOnPostRead("dateSortie", this.dateSortie);
        return result;
    }

    @Override
    public void setTempsChargement(Date tempsChargement) {
        Date oldValue = this.tempsChargement;
        fireOnPreWrite("tempsChargement", oldValue, tempsChargement);
        this.tempsChargement = tempsChargement;
        fireOnPostWrite("tempsChargement", oldValue, tempsChargement);
    }

    @Override
    public Date getTempsChargement() {
        fireOnPreRead("tempsChargement", this.tempsChargement);
        Date result = tempsChargement;
        fireOnPostRead("tempsChargement", this.tempsChargement);
        return result;
    }

    @Override
    public void setHeureChargement(Date heureChargement) {
        Date oldValue = this.heureChargement;
        fireOnPreWrite("heureChargement", oldValue, heureChargement);
        this.heureChargement = heureChargement;
        fireOnPostWrite("heureChargement", oldValue, heureChargement);
    }

    @Override
    public Date getHeureChargement() {
        fireOnPreRead("heureChargement", this.heureChargement);
        Date result = heureChargement;
        fireOnPostRead("heureChargement", this.heureChargement);
        return result;
    }

    @Override
    public void setChargePar(int chargePar) {
        int oldValue = this.chargePar;
        fireOnPreWrite("chargePar", oldValue, chargePar);
        this.chargePar = chargePar;
        fireOnPostWrite("chargePar", oldValue, chargePar);
    }

    @Override
    public int getChargePar() {
        fireOnPreRead("chargePar", this.chargePar);
        int result = chargePar;
        fireOnPostRead("chargePar", this.chargePar);
        return result;
    }

    @Override
    public void setDateChargementPrevue(Date dateChargementPrevue) {
        Date oldValue = this.dateChargementPrevue;
        fireOnPreWrite("dateChargementPrevue", oldValue, dateChargementPrevue);
        this.dateChargementPrevue = dateChargementPrevue;
        fireOnPostWrite("dateChargementPrevue", oldValue, dateChargementPrevue);
    }

    @Override
    public Date getDateChargementPrevue() {
        fireOnPreRead("dateChargementPrevue", this.dateChargementPrevue);
        Date result = dateChargementPrevue;
        fireOnPostRead("dateChargementPrevue", this.dateChargementPrevue);
        return result;
    }

    @Override
    public void addSuiviLigneProduit(SuiviLigneProduit suiviLigneProduit) {
        // The pre-write event passes null as the old value and fires before the collection exists;
        // a null field is then replaced by an ArrayList, which keeps insertion order and accepts
        // duplicates.
        fireOnPreWrite("suiviLigneProduit", null, suiviLigneProduit);
        if (this.suiviLigneProduit == null) {
            this.suiviLigneProduit = new ArrayList<SuiviLigneProduit>();
        }
        this.suiviLigneProduit.add(suiviLigneProduit);
        // The index passed is the size after adding, so the first element added to an empty list
        // reports 1 and a third element reports 3.
        fireOnPostWrite("suiviLigneProduit", this.suiviLigneProduit.size(), null, suiviLigneProduit);
    }

    @Override
    public void addAllSuiviLigneProduit(Collection<SuiviLigneProduit> suiviLigneProduit) {
        // A null argument adds nothing and fires no events.
        if (suiviLigneProduit == null) {
            return;
        }
        // Every item goes through addSuiviLigneProduit, so adding three items fires three separate
        // pre/post write pairs rather than one for the batch.
        for (SuiviLigneProduit item : suiviLigneProduit) {
            addSuiviLigneProduit(item);
        }
    }

    @Override
    public void setSuiviLigneProduit(Collection<SuiviLigneProduit> suiviLigneProduit) {
        Collection<SuiviLigneProduit> oldValue = null;
        if (this.suiviLigneProduit != null) {
            // The old content is copied so listeners get a snapshot that does not follow later
            // changes to the collection.
            oldValue = new ArrayList<SuiviLigneProduit>(this.suiviLigneProduit);
        }
        fireOnPreWrite("suiviLigneProduit", oldValue, suiviLigneProduit);
        // The caller's collection itself becomes the field, so later changes through the caller's
        // reference show up here without events; passing null returns the property to its unset
        // state.
        this.suiviLigneProduit = suiviLigneProduit;
        fireOnPostWrite("suiviLigneProduit", oldValue, suiviLigneProduit);
    }

    @Override
    public void removeSuiviLigneProduit(SuiviLigneProduit suiviLigneProduit) {
        // This event fires before the membership check, so it is sent even when the call then
        // throws.
        fireOnPreWrite("suiviLigneProduit", suiviLigneProduit, null);
        // Collection.remove drops at most one matching element; a null field or an absent element
        // ends in IllegalArgumentException with no post-write event, and on success the post-write
        // index is the size before removal, so removing from a list of 4 reports 4.
        if (this.suiviLigneProduit == null ||
                !this.suiviLigneProduit.remove(suiviLigneProduit)) {
            throw new IllegalArgumentException("List does not contain given element");
        }
        else
        fireOnPostWrite("suiviLigneProduit", this.suiviLigneProduit.size() + 1, suiviLigneProduit, null);
    }

    @Override
    public void clearSuiviLigneProduit() {
        if (suiviLigneProduit == null) {
            return;
        }
        // The copy is required because clear() empties the very instance passed as the new value,
        // so without it old and new would be the same empty collection.
        Collection<SuiviLigneProduit> oldValue = new ArrayList<SuiviLigneProduit>(suiviLigneProduit);
        fireOnPreWrite("suiviLigneProduit", oldValue, suiviLigneProduit);
        suiviLigneProduit.clear();
        fireOnPostWrite("suiviLigneProduit", oldValue, suiviLigneProduit);
    }

    @Override
    public Collection<SuiviLigneProduit> getSuiviLigneProduit()  {
        // Returns the held collection itself, possibly null, without read events; changes made
        // through it bypass the write events.
        return suiviLigneProduit;
    }

    @Override
    public SuiviLigneProduit getSuiviLigneProduitByTopiaId(String topiaId) {
        // The helper searches whatever collection is held, which may still be null here.
        return TopiaEntityHelper.getEntityByTopiaId(suiviLigneProduit, topiaId);
    }

    @Override
    public int sizeSuiviLigneProduit() {
        // Null counts as 0, so isSuiviLigneProduitEmpty is true both before any add and after a
        // clear.
        if (suiviLigneProduit == null) {
            return 0;
        }
        return suiviLigneProduit.size();
    }

    @Override
    public boolean isSuiviLigneProduitEmpty() {
        return sizeSuiviLigneProduit() == 0;
    }

    @Override
    public void setcRUsine(CRUsine cRUsine) {
        CRUsine oldValue = this.cRUsine;
        fireOnPreWrite("cRUsine", oldValue, cRUsine);
        this.cRUsine = cRUsine;
        fireOnPostWrite("cRUsine", oldValue, cRUsine);
    }

    @Override
    public CRUsine getcRUsine() {
        fireOnPreRead("cRUsine", this.cRUsine);
        CRUsine result = cRUsine;
        fireOnPostRead("cRUsine", this.cRUsine);
        return result;
    }

    @Override
    public void setUsine(Usine usine) {
        Usine oldValue = this.usine;
        fireOnPreWrite("usine", oldValue, usine);
        this.usine = usine;
        fireOnPostWrite("usine", oldValue, usine);
    }

    @Override
    public Usine getUsine() {
        fireOnPreRead("usine", this.usine);
        Usine result = usine;
        fireOnPostRead("usine", this.usine);
        return result;
    }

    @Override
    public List<TopiaEntity> getAggregate() throws TopiaException {
        // Nothing is put into tmp, so the loop never runs and every call returns a new empty list.
        List<TopiaEntity> tmp = new ArrayList<TopiaEntity>();
        // aucun aggregate
        List<TopiaEntity> result = new ArrayList<TopiaEntity>();
        for (TopiaEntity entity : tmp) {
            result.add(entity);
            result.addAll(entity.getAggregate());
        }
        return result;
    }

    @Override
    public List<TopiaEntity> getComposite() throws TopiaException {
        List<TopiaEntity> tmp = new ArrayList<TopiaEntity>();
        // Order is depth-first: each collection entry and then the CRUsine, each followed by its
        // own composites. For example, two entries without composites and a CRUsine whose
        // composite is X give [entry1, entry2, CRUsine, X].
        if (getSuiviLigneProduit() != null) {
            tmp.addAll(getSuiviLigneProduit());
        }
        // The CRUsine is added even when null; the null check below skips it, and also skips any
        // null entries from the collection.
        tmp.add(getcRUsine());
        List<TopiaEntity> result = new ArrayList<TopiaEntity>();
        for (TopiaEntity entity : tmp) {
            if (entity == null) {
                continue;
            }
            result.add(entity);
            result.addAll(entity.getComposite());
        }
        return result;
    }

    @Override
    public String toString() {

        // Fields are read directly rather than through the getters, so building the string fires
        // no read events.
        return new ToStringBuilder(this).
                append("creationOrdre", creationOrdre).
                append("nouvelleOrdre", nouvelleOrdre).
                append("dateEntree", dateEntree).
                append("dateSortie", dateSortie).
                append("tempsChargement", tempsChargement).
                append("heureChargement", heureChargement).
                append("chargePar", chargePar).
                append("dateChargementPrevue", dateChargementPrevue).
                append("suiviLigneProduit", suiviLigneProduit).
                append("cRUsine", cRUsine).
                append("usine", usine).
        toString();
    }

}
