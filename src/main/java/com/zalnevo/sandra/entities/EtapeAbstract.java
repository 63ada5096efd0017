/*
 * Holds the persistent state of one step of a Tour: its order, a comment, a state code, the owning
 * Tour, the Eleveur it concerns and a list of LigneProduit lines. Each scalar setter and getter
 * wraps the field access between pre and post hooks inherited from TopiaEntityAbstract, so those
 * hooks see the value both before and after the access. The product list is kept linked in both
 * directions: adding a line points it back at this step, and removing or clearing a line unlinks
 * it. accept walks every field for an EntityVisitor, and getComposite returns the product lines
 * together with their own composites.
 */
package com.zalnevo.sandra.entities;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.melravel.topia.TopiaException;
import org.melravel.topia.persistence.EntityVisitor;
import org.melravel.topia.persistence.TopiaEntity;
import org.melravel.topia.persistence.TopiaEntityAbstract;
import org.melravel.topia.persistence.util.TopiaEntityHelper;

/**
 * Representation d'une etape dans un <code>Tour</code>.
 * 
 * @see Tour
 * @see LigneProduit
 * @see Eleveur
 */
public abstract class EtapeAbstract extends TopiaEntityAbstract implements Etape {

    /** Ordre de l'etape dans le <code>Tour</code> */
    protected int ordre;

    /** Eventuel commentaire */
    protected String commentaire;

    /** Etat courant de l'etape */
    protected int etat;

    /** Le <code>Tour</code> auquel appartient cette etape */
    protected Tour tour;

    /** Le proprietaire consernant de l'etape */
    protected Eleveur eleveur;

    /** Les <code>LigneProduit</code> associe a l'etape */
    protected List<LigneProduit> produits;

    /**
     * Fixed so that serialized instances keep matching this class; changing it makes previously
     * serialized steps fail to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 7293127908543444579L;

    /**
     * {@inheritDoc}
     */
    public void accept(EntityVisitor visitor) throws TopiaException {
        // Fields are visited in declaration order between start and end, so a visitor sees the
        // property names in a stable sequence.
        visitor.start(this);
        visitor.visit(this, "ordre", int.class, ordre);
        visitor.visit(this, "commentaire", String.class, commentaire);
        visitor.visit(this, "etat", int.class, etat);
        visitor.visit(this, "tour", Tour.class, tour);
        visitor.visit(this, "eleveur", Eleveur.class, eleveur);
        // The list uses the overload that also passes the element type, since a raw List.class
        // alone does not say what it contains.
        visitor.visit(this, "produits", List.class, LigneProduit.class, produits);
        visitor.end(this);
    }

    @Override
    public void setOrdre(int ordre) {
        // The old value is read before assignment so that both the pre and the post write hooks
        // receive the same old/new pair; every setter below follows this pattern.
        int oldValue = this.ordre;
        fireOnPreWrite("ordre", oldValue, ordre);
        this.ordre = ordre;
        fireOnPostWrite("ordre", oldValue, ordre);
    }

    @Override
    public int getOrdre() {
        // Getters report the read to the hooks on both sides of copying the field, and return the
        // copied value rather than reading the field again.
        fireOnPreRead("ordre", this.ordre);
        int result = this.ordre;
        fireOnPostRead("ordre", this.ordre);
        return result;
    }

    @Override
    public void setCommentaire(String commentaire) {
        String oldValue = this.commentaire;
        fireOnPreWrite("commentaire", oldValue, commentaire);
        this.commentaire = commentaire;
        fireOnPostWrite("commentaire", oldValue, commentaire);
    }

    @Override
    public String getCommentaire() {
        fireOnPreRead("commentaire", this.commentaire);
        String result = this.commentaire;
        fireOnPostRead("commentaire", this.commentaire);
        return result;
    }

    @Override
    public void setEtat(int etat) {
        int oldValue = this.etat;
        fireOnPreWrite("etat", oldValue, etat);
        this.etat = etat;
        fireOnPostWrite("etat", oldValue, etat);
    }

    @Override
    public int getEtat() {
        fireOnPreRead("etat", this.etat);
        int result = this.etat;
        fireOnPostRead("etat", this.etat);
        return result;
    }

    @Override
    public void setTour(Tour tour) {
        Tour oldValue = this.tour;
        fireOnPreWrite("tour", oldValue, tour);
        this.tour = tour;
        fireOnPostWrite("tour", oldValue, tour);
    }

    @Override
    public Tour getTour() {
        fireOnPreRead("tour", this.tour);
        Tour result = this.tour;
        fireOnPostRead("tour", this.tour);
        return result;
    }

    @Override
    public void setEleveur(Eleveur eleveur) {
        Eleveur oldValue = this.eleveur;
        fireOnPreWrite("eleveur", oldValue, eleveur);
        this.eleveur = eleveur;
        fireOnPostWrite("eleveur", oldValue, eleveur);
    }

    @Override
    public Eleveur getEleveur() {
        fireOnPreRead("eleveur", this.eleveur);
        Eleveur result = this.eleveur;
        fireOnPostRead("eleveur", this.eleveur);
        return result;
    }

    @Override
    public void addProduits(LigneProduit produits) {
        // The old value is reported as null because an add replaces nothing; the list is created
        // lazily here, so the field stays null until the first add or set.
        fireOnPreWrite("produits", null, produits);
        if (this.produits == null) {
            this.produits = new ArrayList<LigneProduit>();
        }
        // This back link keeps the line and its step consistent; a null element fails here with
        // NullPointerException after the pre-write hook has run, leaving the list unchanged.
        produits.setEtape(this);
        this.produits.add(produits);
        // The index passed is the size after the add, so adding to an empty list reports 1 and
        // adding a third line reports 3.
        fireOnPostWrite("produits", this.produits.size(), null, produits);
    }

    @Override
    public void addAllProduits(List<LigneProduit> produits) {
        // A null collection is a no-op; each item goes through addProduits, so each is linked back
        // and produces its own pair of hooks.
        if (produits == null) {
            return;
        }
        for (LigneProduit item : produits) {
            addProduits(item);
        }
    }

    @Override
    public void setProduits(List<LigneProduit> produits) {
        // The old list is copied so the hooks still see the previous contents; the new list is
        // stored as given, and its elements are not given a back link to this step.
        List<LigneProduit> oldValue = (this.produits != null) ? new ArrayList<LigneProduit>(this.produits) : null;
        fireOnPreWrite("produits", oldValue, produits);
        this.produits = produits;
        fireOnPostWrite("produits", oldValue, produits);
    }

    @Override
    public void removeProduits(LigneProduit produits) {
        // The pre-write hook runs before the membership check, so it fires even when the removal
        // then throws.
        fireOnPreWrite("produits", produits, null);
        // List.remove(Object) drops only the first equal element, so a line added twice needs two
        // removals.
        if (this.produits != null && this.produits.remove(produits)) {
            produits.setEtape(null);
            // size() + 1 is the size before the removal: removing one of four lines leaves 3 and
            // reports 4.
            fireOnPostWrite("produits", this.produits.size() + 1, produits, null);
            return;
        }
        // Both a missing element and a list that was never created end here.
        throw new IllegalArgumentException("List does not contain given element");
    }

    /**
     * A null list returns without firing any hook; otherwise every line is unlinked first, then
     * the list is emptied in place, so the field stays non-null and sizeProduits reports 0.
     */
    public void clearProduits() {
        if (produits == null) {
            return;
        }
        for (LigneProduit item : produits) {
            item.setEtape(null);
        }
        // The snapshot is taken before clear() so the hooks receive the lines that were removed.
        List<LigneProduit> oldValue = new ArrayList<LigneProduit>(produits);
        fireOnPreWrite("produits", oldValue, produits);
        produits.clear();
        fireOnPostWrite("produits", oldValue, produits);
    }

    @Override
    public List<LigneProduit> getProduits() {
        // Returns the live list without read hooks, or null before the first add or set; changes
        // made through it bypass the hooks and the back link.
        return produits;
    }

    @Override
    public LigneProduit getProduitsByTopiaId(String topiaId) {
        return TopiaEntityHelper.getEntityByTopiaId(produits, topiaId);
    }

    @Override
    public int sizeProduits() {
        // A list that was never created counts as empty.
        if (produits == null) {
            return 0;
        }
        return produits.size();
    }

    @Override
    public boolean isProduitsEmpty() {
        int size = sizeProduits();
        return size == 0;
    }

    /** {@inheritDoc} */
    public List<TopiaEntity> getAggregate() throws org.melravel.topia.TopiaException {
        List<TopiaEntity> tmp = new ArrayList<TopiaEntity>();
        List<TopiaEntity> result = new ArrayList<TopiaEntity>();
        for (TopiaEntity entity : tmp) {
            result.add(entity);
            result.addAll(entity.getAggregate());
        }
        return result;
    }

    /** {@inheritDoc} */
    public  List<TopiaEntity> getComposite() throws TopiaException {
        List<TopiaEntity> tmp = new ArrayList<TopiaEntity>();
        // Only the product lines are composite parts of a step; tour and eleveur are not
        // collected.
        if (getProduits() != null) {
            tmp.addAll(getProduits());
        }
        List<TopiaEntity> result = new ArrayList<TopiaEntity>();
        for (TopiaEntity entity : tmp) {
            // Null lines are skipped; each remaining line is followed by its own composites, so
            // the result is depth-first with each parent first.
            if (entity != null) {
                result.add(entity);
                result.addAll(entity.getComposite());
            }
        }
        return result;
    }

    @Override
    public String toString() {
        // tour and produits are not printed, only the scalar fields and the eleveur.
        return new ToStringBuilder(this)
                .append("ordre", ordre)
                .append("commentaire", commentaire)
                .append("etat", etat)
                .append("eleveur", eleveur)
                .toString();
    }
}
