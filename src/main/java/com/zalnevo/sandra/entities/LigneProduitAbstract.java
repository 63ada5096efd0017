/*
 * Holds the state of one product line in eighteen fields and reaches them only through accessors
 * that wrap each read and write in pre and post events from TopiaEntityAbstract. accept hands the
 * same eighteen fields to an EntityVisitor between start and end. getComposite gathers the owned
 * loading information and, recursively, what that owns. getAggregate returns an empty list.
 * toString prints every field but etape and infoChargement. No method here checks values or keeps
 * the two sides of a relation in step; callers such as Etape.addProduits do that.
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
 * A product line of a <code>Commande</code>, delivered at an <code>Etape</code>.
 *
 * @see Etape
 * @see Commande
 * @see InfoChargement
 */
public abstract class LigneProduitAbstract extends TopiaEntityAbstract implements LigneProduit {

    /** Product code */
    protected String code;

    /** Product label */
    protected String libelle;

    /** Product presentation */
    protected String presentation;

    /** Product packaging */
    protected String conditionnement;

    /** Capacity of one package */
    protected String capaciteUnitaire;

    /** Ordered quantity */
    protected int quantiteCommandee;

    /** Quantity to load at the factory */
    protected int quantiteACharger;

    /** True for a prescribed medicinal product */
    protected boolean medicament;

    /** Order of the line in its <code>Commande</code> */
    protected int ordre;

    /** Optional comment */
    protected String commentaire;

    /** Access to the silo */
    protected String acces;

    /** Equipment needed for the delivery */
    protected String equipement;

    /** True when the product is ready at the factory */
    protected boolean disponible;

    /** The <code>Etape</code> where the line is delivered */
    protected Etape etape;

    /** The <code>Commande</code> of the line */
    protected Commande commande;

    /** The <code>Usine</code> where the line is loaded */
    protected Usine usine;

    /** Loading information of the line */
    protected InfoChargement infoChargement;

    /** The silo the line is delivered into */
    protected InfoAccess silo;

    /**
     * Changing this value makes previously serialized LigneProduit instances unreadable.
     */
    private static final long serialVersionUID = 3761134239476937589L;

    /**
     * {@inheritDoc}
     */
    @Override
    public void accept(EntityVisitor visitor) throws TopiaException {
        // The visitor gets the raw field values in declaration order and fires no read events.
        visitor.start(this);
        // The names are written as literals rather than the PROPERTY_ constants of LigneProduit,
        // though they match them, for example "quantiteACharger" and PROPERTY_QUANTITE_ACHARGER;
        // the accessors below use the same literals, so renaming a property means changing the
        // constant, this line and both accessors together.
        visitor.visit(this, "code", String.class, code);
        visitor.visit(this, "libelle", String.class, libelle);
        visitor.visit(this, "presentation", String.class, presentation);
        visitor.visit(this, "conditionnement", String.class, conditionnement);
        visitor.visit(this, "capaciteUnitaire", String.class, capaciteUnitaire);
        // Primitive properties are declared with int.class and boolean.class, so a visitor can
        // tell them from nullable references; an unset int arrives as 0 and an unset boolean as
        // false, Java's field defaults.
        visitor.visit(this, "quantiteCommandee", int.class, quantiteCommandee);
        visitor.visit(this, "quantiteACharger", int.class, quantiteACharger);
        visitor.visit(this, "medicament", boolean.class, medicament);
        visitor.visit(this, "ordre", int.class, ordre);
        visitor.visit(this, "commentaire", String.class, commentaire);
        visitor.visit(this, "acces", String.class, acces);
        visitor.visit(this, "equipement", String.class, equipement);
        visitor.visit(this, "disponible", boolean.class, disponible);
        // Related entities are passed as plain references and are not walked here; whether to
        // descend into etape, commande, usine, infoChargement or silo is up to the visitor.
        visitor.visit(this, "etape", Etape.class, etape);
        visitor.visit(this, "commande", Commande.class, commande);
        visitor.visit(this, "usine", Usine.class, usine);
        visitor.visit(this, "infoChargement", InfoChargement.class, infoChargement);
        visitor.visit(this, "silo", InfoAccess.class, silo);
        // end is called only once every visit has returned; an exception from any visit skips it.
        visitor.end(this);
    }

    /**
     * Each setter fires a pre-write event before the field changes and a post-write event after
     * it, both with the old and the new value.
     */
    @Override
    public void setCode(String code) {
        // The old value is read before the assignment, so both events report the value being
        // replaced; on a new instance setCode("A") fires both events with null as the old value
        // and "A" as the new one.
        String oldValue = this.code;
        fireOnPreWrite("code", oldValue, code);
        this.code = code;
        fireOnPostWrite("code", oldValue, code);
    }

    @Override
    public String getCode() {
        // Each getter fires a pre-read event with the current value, copies the field, fires a
        // post-read event with the field again, and returns the copy.
        fireOnPreRead("code", this.code);
        String result = this.code;
        fireOnPostRead("code", this.code);
        return result;
    }

    @Override
    public void setLibelle(String libelle) {
        String oldValue = this.libelle;
        fireOnPreWrite("libelle", oldValue, libelle);
        this.libelle = libelle;
        fireOnPostWrite("libelle", oldValue, libelle);
    }

    @Override
    public String getLibelle() {
        fireOnPreRead("libelle", this.libelle);
        String result = this.libelle;
        fireOnPostRead("libelle", this.libelle);
        return result;
    }

    @Override
    public void setPresentation(String presentation) {
        String oldValue = this.presentation;
        fireOnPreWrite("presentation", oldValue, presentation);
        this.presentation = presentation;
        fireOnPostWrite("presentation", oldValue, presentation);
    }

    @Override
    public String getPresentation() {
        fireOnPreRead("presentation", this.presentation);
        String result = this.presentation;
        fireOnPostRead("presentation", this.presentation);
        return result;
    }

    @Override
    public void setConditionnement(String conditionnement) {
        String oldValue = this.conditionnement;
        fireOnPreWrite("conditionnement", oldValue, conditionnement);
        this.conditionnement = conditionnement;
        fireOnPostWrite("conditionnement", oldValue, conditionnement);
    }

    @Override
    public String getConditionnement() {
        fireOnPreRead("conditionnement", this.conditionnement);
        String result = this.conditionnement;
        fireOnPostRead("conditionnement", this.conditionnement);
        return result;
    }

    @Override
    public void setCapaciteUnitaire(String capaciteUnitaire) {
        String oldValue = this.capaciteUnitaire;
        fireOnPreWrite("capaciteUnitaire", oldValue, capaciteUnitaire);
        this.capaciteUnitaire = capaciteUnitaire;
        fireOnPostWrite("capaciteUnitaire", oldValue, capaciteUnitaire);
    }

    @Override
    public String getCapaciteUnitaire() {
        fireOnPreRead("capaciteUnitaire", this.capaciteUnitaire);
        String result = this.capaciteUnitaire;
        fireOnPostRead("capaciteUnitaire", this.capaciteUnitaire);
        return result;
    }

    @Override
    public void setQuantiteCommandee(int quantiteCommandee) {
        // A new line starts at 0, so a first setQuantiteCommandee(12) fires both events with old
        // value 0 and new value 12; negative values are stored as given.
        int oldValue = this.quantiteCommandee;
        fireOnPreWrite("quantiteCommandee", oldValue, quantiteCommandee);
        this.quantiteCommandee = quantiteCommandee;
        fireOnPostWrite("quantiteCommandee", oldValue, quantiteCommandee);
    }

    @Override
    public int getQuantiteCommandee() {
        fireOnPreRead("quantiteCommandee", this.quantiteCommandee);
        int result = this.quantiteCommandee;
        fireOnPostRead("quantiteCommandee", this.quantiteCommandee);
        return result;
    }

    @Override
    public void setQuantiteACharger(int quantiteACharger) {
        // No rule ties quantiteACharger to quantiteCommandee here; either can be set above or
        // below the other.
        int oldValue = this.quantiteACharger;
        fireOnPreWrite("quantiteACharger", oldValue, quantiteACharger);
        this.quantiteACharger = quantiteACharger;
        fireOnPostWrite("quantiteACharger", oldValue, quantiteACharger);
    }

    @Override
    public int getQuantiteACharger() {
        fireOnPreRead("quantiteACharger", this.quantiteACharger);
        int result = this.quantiteACharger;
        fireOnPostRead("quantiteACharger", this.quantiteACharger);
        return result;
    }

    @Override
    public void setMedicament(boolean medicament) {
        // medicament starts false, so the first setMedicament(true) reports false as the old
        // value.
        boolean oldValue = this.medicament;
        fireOnPreWrite("medicament", oldValue, medicament);
        this.medicament = medicament;
        fireOnPostWrite("medicament", oldValue, medicament);
    }

    @Override
    public boolean isMedicament() {
        // isMedicament and getMedicament have the same body and fire the same read events, so a
        // caller that uses both fires them twice.
        fireOnPreRead("medicament", this.medicament);
        boolean result = this.medicament;
        fireOnPostRead("medicament", this.medicament);
        return result;
    }

    @Override
    public boolean getMedicament() {
        fireOnPreRead("medicament", this.medicament);
        boolean result = this.medicament;
        fireOnPostRead("medicament", this.medicament);
        return result;
    }

    @Override
    public void setOrdre(int ordre) {
        // ordre and commande together identify the line, yet nothing here keeps ordre unique
        // within its commande; two lines of one order can be given the same number.
        int oldValue = this.ordre;
        fireOnPreWrite("ordre", oldValue, ordre);
        this.ordre = ordre;
        fireOnPostWrite("ordre", oldValue, ordre);
    }

    @Override
    public int getOrdre() {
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
    public void setAcces(String acces) {
        String oldValue = this.acces;
        fireOnPreWrite("acces", oldValue, acces);
        this.acces = acces;
        fireOnPostWrite("acces", oldValue, acces);
    }

    @Override
    public String getAcces() {
        fireOnPreRead("acces", this.acces);
        String result = this.acces;
        fireOnPostRead("acces", this.acces);
        return result;
    }

    @Override
    public void setEquipement(String equipement) {
        String oldValue = this.equipement;
        fireOnPreWrite("equipement", oldValue, equipement);
        this.equipement = equipement;
        fireOnPostWrite("equipement", oldValue, equipement);
    }

    @Override
    public String getEquipement() {
        fireOnPreRead("equipement", this.equipement);
        String result = this.equipement;
        fireOnPostRead("equipement", this.equipement);
        return result;
    }

    @Override
    public void setDisponible(boolean disponible) {
        boolean oldValue = this.disponible;
        fireOnPreWrite("disponible", oldValue, disponible);
        this.disponible = disponible;
        fireOnPostWrite("disponible", oldValue, disponible);
    }

    @Override
    public boolean isDisponible() {
        // Like the medicament pair, isDisponible and getDisponible read the same field and fire
        // the same events.
        fireOnPreRead("disponible", this.disponible);
        boolean result = this.disponible;
        fireOnPostRead("disponible", this.disponible);
        return result;
    }

    @Override
    public boolean getDisponible() {
        fireOnPreRead("disponible", this.disponible);
        boolean result = this.disponible;
        fireOnPostRead("disponible", this.disponible);
        return result;
    }

    @Override
    public void setEtape(Etape etape) {
        // Only this side of the relation changes; the produits collection of the old and of the
        // new Etape are left as they are.
        Etape oldValue = this.etape;
        fireOnPreWrite("etape", oldValue, etape);
        this.etape = etape;
        fireOnPostWrite("etape", oldValue, etape);
    }

    @Override
    public Etape getEtape() {
        fireOnPreRead("etape", this.etape);
        Etape result = this.etape;
        fireOnPostRead("etape", this.etape);
        return result;
    }

    @Override
    public void setCommande(Commande commande) {
        // As with etape, the commande's own collection of lines, if any, is not updated by this
        // setter.
        Commande oldValue = this.commande;
        fireOnPreWrite("commande", oldValue, commande);
        this.commande = commande;
        fireOnPostWrite("commande", oldValue, commande);
    }

    @Override
    public Commande getCommande() {
        fireOnPreRead("commande", this.commande);
        Commande result = this.commande;
        fireOnPostRead("commande", this.commande);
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
        Usine result = this.usine;
        fireOnPostRead("usine", this.usine);
        return result;
    }

    @Override
    public void setInfoChargement(InfoChargement infoChargement) {
        // The back-reference on InfoChargement is not touched here, neither on the old value nor
        // on the new one; a caller replacing the loading information must set it itself.
        InfoChargement oldValue = this.infoChargement;
        fireOnPreWrite("infoChargement", oldValue, infoChargement);
        this.infoChargement = infoChargement;
        fireOnPostWrite("infoChargement", oldValue, infoChargement);
    }

    @Override
    public InfoChargement getInfoChargement() {
        fireOnPreRead("infoChargement", this.infoChargement);
        InfoChargement result = this.infoChargement;
        fireOnPostRead("infoChargement", this.infoChargement);
        return result;
    }

    @Override
    public void setSilo(InfoAccess silo) {
        InfoAccess oldValue = this.silo;
        fireOnPreWrite("silo", oldValue, silo);
        this.silo = silo;
        fireOnPostWrite("silo", oldValue, silo);
    }

    @Override
    public InfoAccess getSilo() {
        fireOnPreRead("silo", this.silo);
        InfoAccess result = this.silo;
        fireOnPostRead("silo", this.silo);
        return result;
    }

    /** {@inheritDoc} */
    @Override
    public List<TopiaEntity> getAggregate() throws TopiaException {
        // tmp is created empty and nothing is added to it, so the loop never runs and the result
        // is always an empty list.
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
        // tmp holds at most the one owned entity; the getter is used, so reading it fires the read
        // events.
        List<TopiaEntity> tmp = new ArrayList<TopiaEntity>();
        // The loading information, then its own composites; a null one is skipped.
        tmp.add(getInfoChargement());
        List<TopiaEntity> result = new ArrayList<TopiaEntity>();
        for (TopiaEntity entity : tmp) {
            // An ArrayList keeps a null element, so this check is what stops getComposite from
            // being called on null; with no loading information the result is an empty list.
            if (entity != null) {
                result.add(entity);
                // Each entity is added before its own composites, depth first; a loading
                // information X that owns Y gives the list [X, Y].
                result.addAll(entity.getComposite());
            }
        }
        return result;
    }

    /**
     * commande, usine and silo are printed through their own toString, and a null one shows as
     * <null> in ToStringBuilder's default style.
     */
    @Override
    public String toString() {
        // etape and infoChargement are left out; infoChargement points back at this line.
        return new ToStringBuilder(this)
                .append("code", code)
                .append("libelle", libelle)
                .append("presentation", presentation)
                .append("conditionnement", conditionnement)
                .append("capaciteUnitaire", capaciteUnitaire)
                .append("quantiteCommandee", quantiteCommandee)
                .append("quantiteACharger", quantiteACharger)
                .append("medicament", medicament)
                .append("ordre", ordre)
                .append("commentaire", commentaire)
                .append("acces", acces)
                .append("equipement", equipement)
                .append("disponible", disponible)
                .append("commande", commande)
                .append("usine", usine)
                .append("silo", silo)
                .toString();
    }

}
