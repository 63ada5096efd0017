/*
 * Persists a driver record with four text properties and a many-to-many link to trucks, reporting
 * every property write, and every scalar read, to the listeners inherited from
 * TopiaEntityAbstract. Each scalar setter captures the old value, fires a pre-write event,
 * assigns, then fires a post-write event; each scalar getter brackets its read with pre- and
 * post-read events. The truck collection is kept two-sided: adding, removing or clearing a truck
 * also edits that truck's defautChauffeurs list, so both ends of the link stay in step.
 */
package com.zalnevo.sandra.entities;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.melravel.topia.TopiaException;
import org.melravel.topia.persistence.EntityVisitor;
import org.melravel.topia.persistence.TopiaEntity;
import org.melravel.topia.persistence.TopiaEntityAbstract;
import org.melravel.topia.persistence.util.TopiaEntityHelper;

public abstract class ChauffeurAbstract extends TopiaEntityAbstract implements Chauffeur {

    /** Serial identifier. */
    private static final long serialVersionUID = 3835151753200022583L;

    /** @see #getCode()*/
    protected String code;

    /** @see #getTrigramme()*/
    protected String trigramme;

    /** @see #getNom()*/
    protected String nom;

    /** @see #getPrenom()*/
    protected String prenom;

    /** @see #getCamions()*/
    protected Collection<Camion> camions;

    /**
     * Visitors see start, then each property in declaration order, then end; the truck collection
     * is reported with Camion as its element type.
     */
    public void accept(EntityVisitor visitor) throws TopiaException {
       visitor.start(this);
       visitor.visit(this, "code", String.class, code);
       visitor.visit(this, "trigramme", String.class, trigramme);
       visitor.visit(this, "nom", String.class, nom);
       visitor.visit(this, "prenom", String.class, prenom);
       visitor.visit(this, "camions", Collection.class, Camion.class, camions);
        visitor.end(this);
    }

    /**
     * The old value is read before assignment so listeners receive both the previous and the new
     * code; the other scalar setters follow the same pattern.
     */
    public void setCode(String code) {
        String oldValue = this.code;
        fireOnPreWrite("code", oldValue, code);
        this.code = code;
        fireOnPostWrite("code", oldValue, code);
    }

    public String getCode() {
        fireOnPreRead("code", this.code);
        String result = this.code;
        fireOnPostRead("code", this.code);
        return result;
    }

    public void setTrigramme(String trigramme) {
        String oldValue = this.trigramme;
        fireOnPreWrite("trigramme", oldValue, trigramme);
        this.trigramme = trigramme;
        fireOnPostWrite("trigramme", oldValue, trigramme);
    }

    public String getTrigramme() {
        fireOnPreRead("trigramme", this.trigramme);
        String result = this.trigramme;
        fireOnPostRead("trigramme", this.trigramme);
        return result;
    }

    public void setNom(String nom) {
        String oldValue = this.nom;
        fireOnPreWrite("nom", oldValue, nom);
        this.nom = nom;
        fireOnPostWrite("nom", oldValue, nom);
    }

    public String getNom() {
        fireOnPreRead("nom", this.nom);
        String result = this.nom;
        fireOnPostRead("nom", this.nom);
        return result;
    }

    public void setPrenom(String prenom) {
        String oldValue = this.prenom;
        fireOnPreWrite("prenom", oldValue, prenom);
        this.prenom = prenom;
        fireOnPostWrite("prenom", oldValue, prenom);
    }

    public String getPrenom() {
        fireOnPreRead("prenom", this.prenom);
        String result = this.prenom;
        fireOnPostRead("prenom", this.prenom);
        return result;
    }

    /**
     * The argument must be non-null, since its defautChauffeurs list is read. Both sides' lists
     * are created lazily when null. The post-write event carries the collection size after the
     * add, e.g. 3 when a third truck is linked.
     */
    public void addCamions(Camion camions) {
        fireOnPreWrite("camions", null, camions);
        if (this.camions == null) {
            this.camions = new ArrayList<Camion>();
        }
        if (camions.getDefautChauffeurs() == null){
            camions.setDefautChauffeurs(new ArrayList<Chauffeur>());
        }
        camions.getDefautChauffeurs().add(this);
        this.camions.add(camions);
        fireOnPostWrite("camions", this.camions.size(), null, camions);        
    }

    /**
     * A null collection is ignored; each element goes through addCamions, so every truck also gets
     * this driver in its back-link.
     */
    public void addAllCamions(Collection<Camion> camions) {
        if (camions == null) {
            return;
        }
        for (Camion item : camions) {
            addCamions(item);
        }
    }

    /**
     * The old contents are copied so listeners see them even if the caller passes the same
     * collection object. The trucks' defautChauffeurs lists are not touched here.
     */
    public void setCamions(Collection<Camion> camions) {
        Collection<Camion> oldValue = this.camions != null ? new ArrayList<Camion>(this.camions) : null;
        fireOnPreWrite("camions", oldValue, camions);
        this.camions = camions;
        fireOnPostWrite("camions", oldValue, camions);
    }

    /**
     * Throws IllegalArgumentException when the list is null or lacks the truck. The post-write
     * index is size()+1, the size before removal: removing one of 3 trucks leaves 2 and reports 3.
     */
    public void removeCamions(Camion camions) {
        fireOnPreWrite("camions", camions, null);
        if (this.camions != null && this.camions.remove(camions)) {
            camions.getDefautChauffeurs().remove(this);
            fireOnPostWrite("camions", this.camions.size()+1, camions, null);
        } else {
        throw new IllegalArgumentException("List does not contain given element");
        }
    }

    /**
     * Each truck drops this driver from its back-link before the list is emptied. The copy lets
     * both events show the prior contents; a null list returns with no events fired.
     */
    public void clearCamions() {
        if (camions== null) {
           return;
        }
        for (Camion item : camions) {
            item.getDefautChauffeurs().remove(this);
        }
        Collection<Camion> oldValue = new ArrayList<Camion>(camions);
        fireOnPreWrite("camions", oldValue, camions);
        camions.clear();
        fireOnPostWrite("camions", oldValue, camions);
    }

    /**
     * Returns the live field, possibly null, with no read events fired.
     */
    public Collection<Camion> getCamions() {
        return camions;
    }

    public Camion getCamionsByTopiaId(String topiaId) {
        return TopiaEntityHelper.getEntityByTopiaId(camions, topiaId);
    }

    /**
     * A null collection counts as size 0, so isCamionsEmpty is true for both null and empty.
     */
    public int sizeCamions() {
        if (camions == null) {
            return 0;
        }
        return camions.size();
    }

    public boolean isCamionsEmpty() {
        int size = sizeCamions();
        return size == 0;
    }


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


    /**
     * The truck collection is left out of the text.
     */
    public String toString() {
        return new ToStringBuilder(this).
                append("code", code).
                append("trigramme", trigramme).
                append("nom", nom).
                append("prenom", prenom).
                toString();
    }
}
