/*
 * Holds the stored state of an Eleveur entity on top of LieuImpl: contact and address strings, two
 * int counters, single InfoAccess and Societe references, and three one-to-many collections of
 * InfoAccess, Note and ActionSecurite. Each scalar and single-reference property is read and
 * written through a getter or setter that calls the inherited fireOnPreRead/fireOnPostRead or
 * fireOnPreWrite/fireOnPostWrite methods around the field access. Listeners therefore see each
 * change with its old and new values. The collections start null and are created on first add, and
 * their add, remove and clear methods keep each element's back-reference in step through
 * setEleveur. accept exposes every property to an EntityVisitor in a fixed order, while toString
 * prints only the scalar fields and societe.
 */
package com.zalnevo.sandra.entities;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.melravel.topia.TopiaException;
import org.melravel.topia.persistence.EntityVisitor;
import org.melravel.topia.persistence.TopiaEntity;
import org.melravel.topia.persistence.util.TopiaEntityHelper;

/**
 * Entity abstract implementation for Eleveur.
 * 
 */
public abstract class EleveurAbstract extends LieuImpl implements Eleveur {
  

    /** serialVersionUID. */
    private static final long serialVersionUID = 3978197125806776625L;

    /** Field for raisonSociale property. */
    protected String raisonSociale;

    /** Field for telephone property. */
    protected String telephone;

    /** Field for mobile property. */
    protected String mobile;

    /** Field for adresse property. */
    protected String adresse;

    /** Field for ville property. */
    protected String ville;

    /** Field for codePostal property. */
    protected String codePostal;

    /** Field for niveauSecurite property. */
    protected int niveauSecurite;

    /** Field for email property. */
    protected String email;

    /** Field for codeINSEE property. */
    protected String codeINSEE;

    /** Field for commentaire property. */
    protected String commentaire;

    /** Field for contrainteHoraire property. */
    protected String contrainteHoraire;

    /** Field for nbTomTomGPSModif property. */
    protected int nbTomTomGPSModif;

    /** Field for accesEleveur property. */
    protected InfoAccess accesEleveur;

    /** Field for accesSilos property. */
    protected Collection<InfoAccess> accesSilos;

    /** Field for societe property. */
    protected Societe societe;

    /** Field for notes property. */
    protected Collection<Note> notes;

    /** Field for actionSecurite property. */
    protected Collection<ActionSecurite> actionSecurite;

    /**
     * Walks the properties for a visitor in a fixed order: start, one visit per field in
     * declaration order, then end. Scalars and single references pass their declared class, and
     * the three collections pass Collection.class followed by the element class. Fields are read
     * directly, so no read hooks fire during a visit, and a collection that was never created is
     * passed as null.
     */
    @Override
    public void accept(EntityVisitor visitor) throws TopiaException {
        visitor.start(this);
        visitor.visit(this, "raisonSociale", String.class, raisonSociale);
        visitor.visit(this, "telephone", String.class, telephone);
        visitor.visit(this, "mobile", String.class, mobile);
        visitor.visit(this, "adresse", String.class, adresse);
        visitor.visit(this, "ville", String.class, ville);
        visitor.visit(this, "codePostal", String.class, codePostal);
        visitor.visit(this, "niveauSecurite", int.class, niveauSecurite);
        visitor.visit(this, "email", String.class, email);
        visitor.visit(this, "codeINSEE", String.class, codeINSEE);
        visitor.visit(this, "commentaire", String.class, commentaire);
        visitor.visit(this, "contrainteHoraire", String.class, contrainteHoraire);
        visitor.visit(this, "nbTomTomGPSModif", int.class, nbTomTomGPSModif);
        visitor.visit(this, "accesEleveur", InfoAccess.class, accesEleveur);
        visitor.visit(this, "accesSilos", Collection.class, InfoAccess.class, accesSilos);
        visitor.visit(this, "societe", Societe.class, societe);
        visitor.visit(this, "notes", Collection.class, Note.class, notes);
        visitor.visit(this, "actionSecurite", Collection.class, ActionSecurite.class, actionSecurite);
        // end is reached only if no earlier visit threw TopiaException; a failure part-way leaves
        // the visitor without its end call.
        visitor.end(this);
    }

    // raisonSociale

    /**
     * {@inheritDoc}
     */
    @Override
    public void setRaisonSociale(String raisonSociale) {
        // The old value is captured before the pre-write hook so both hooks receive the same
        // old/new pair, and the field changes only between them; every scalar and single-reference
        // setter below follows this order.
        String oldValue = this.raisonSociale;
        fireOnPreWrite("raisonSociale", oldValue, raisonSociale);
        // If fireOnPreWrite throws, this assignment and the post-write call are skipped and the
        // field keeps its old value.
        this.raisonSociale = raisonSociale;
        fireOnPostWrite("raisonSociale", oldValue, raisonSociale);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getRaisonSociale() {
        // The read hooks run before and after the value is copied into result, so the value
        // returned is the one read between them, even if a post-read listener changes the field.
        fireOnPreRead("raisonSociale", this.raisonSociale);
        String result = this.raisonSociale;
        fireOnPostRead("raisonSociale", this.raisonSociale);
        return result;
    }

    // telephone

    /**
     * {@inheritDoc}
     */
    @Override
    public void setTelephone(String telephone) {
        String oldValue = this.telephone;
        fireOnPreWrite("telephone", oldValue, telephone);
        this.telephone = telephone;
        fireOnPostWrite("telephone", oldValue, telephone);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getTelephone() {
        fireOnPreRead("telephone", this.telephone);
        String result = this.telephone;
        fireOnPostRead("telephone", this.telephone);
        return result;
    }

    // mobile

    /**
     * {@inheritDoc}
     */
    @Override
    public void setMobile(String mobile) {
        String oldValue = this.mobile;
        fireOnPreWrite("mobile", oldValue, mobile);
        this.mobile = mobile;
        fireOnPostWrite("mobile", oldValue, mobile);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getMobile() {
        fireOnPreRead("mobile", this.mobile);
        String result = this.mobile;
        fireOnPostRead("mobile", this.mobile);
        return result;
    }

    // adresse

    /**
     * {@inheritDoc}
     */
    @Override
    public void setAdresse(String adresse) {
        String oldValue = this.adresse;
        fireOnPreWrite("adresse", oldValue, adresse);
        this.adresse = adresse;
        fireOnPostWrite("adresse", oldValue, adresse);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getAdresse() {
        fireOnPreRead("adresse", this.adresse);
        String result = this.adresse;
        fireOnPostRead("adresse", this.adresse);
        return result;
    }

    // ville

    /**
     * {@inheritDoc}
     */
    @Override
    public void setVille(String ville) {
        String oldValue = this.ville;
        fireOnPreWrite("ville", oldValue, ville);
        this.ville = ville;
        fireOnPostWrite("ville", oldValue, ville);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getVille() {
        fireOnPreRead("ville", this.ville);
        String result = this.ville;
        fireOnPostRead("ville", this.ville);
        return result;
    }

    // codePostal

    /**
     * {@inheritDoc}
     */
    @Override
    public void setCodePostal(String codePostal) {
        String oldValue = this.codePostal;
        fireOnPreWrite("codePostal", oldValue, codePostal);
        this.codePostal = codePostal;
        fireOnPostWrite("codePostal", oldValue, codePostal);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getCodePostal() {
        fireOnPreRead("codePostal", this.codePostal);
        String result = this.codePostal;
        fireOnPostRead("codePostal", this.codePostal);
        return result;
    }

    // niveauSecurite

    /**
     * {@inheritDoc}
     */
    @Override
    public void setNiveauSecurite(int niveauSecurite) {
        // The int old and new values go to the same write hooks as the String setters; an unset
        // field reads as 0, the Java default for int.
        int oldValue = this.niveauSecurite;
        fireOnPreWrite("niveauSecurite", oldValue, niveauSecurite);
        this.niveauSecurite = niveauSecurite;
        fireOnPostWrite("niveauSecurite", oldValue, niveauSecurite);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getNiveauSecurite() {
        fireOnPreRead("niveauSecurite", this.niveauSecurite);
        int result = this.niveauSecurite;
        fireOnPostRead("niveauSecurite", this.niveauSecurite);
        return result;
    }

    // email

    /**
     * {@inheritDoc}
     */
    @Override
    public void setEmail(String email) {
        String oldValue = this.email;
        fireOnPreWrite("email", oldValue, email);
        this.email = email;
        fireOnPostWrite("email", oldValue, email);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getEmail() {
        fireOnPreRead("email", this.email);
        String result = this.email;
        fireOnPostRead("email", this.email);
        return result;
    }

    // codeINSEE

    /**
     * {@inheritDoc}
     */
    @Override
    public void setCodeINSEE(String codeINSEE) {
        String oldValue = this.codeINSEE;
        fireOnPreWrite("codeINSEE", oldValue, codeINSEE);
        this.codeINSEE = codeINSEE;
        fireOnPostWrite("codeINSEE", oldValue, codeINSEE);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getCodeINSEE() {
        fireOnPreRead("codeINSEE", this.codeINSEE);
        String result = this.codeINSEE;
        fireOnPostRead("codeINSEE", this.codeINSEE);
        return result;
    }

    // commentaire

    /**
     * {@inheritDoc}
     */
    @Override
    public void setCommentaire(String commentaire) {
        String oldValue = this.commentaire;
        fireOnPreWrite("commentaire", oldValue, commentaire);
        this.commentaire = commentaire;
        fireOnPostWrite("commentaire", oldValue, commentaire);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getCommentaire() {
        fireOnPreRead("commentaire", this.commentaire);
        String result = this.commentaire;
        fireOnPostRead("commentaire", this.commentaire);
        return result;
    }

    // contrainteHoraire

    /**
     * {@inheritDoc}
     */
    @Override
    public void setContrainteHoraire(String contrainteHoraire) {
        String oldValue = this.contrainteHoraire;
        fireOnPreWrite("contrainteHoraire", oldValue, contrainteHoraire);
        this.contrainteHoraire = contrainteHoraire;
        fireOnPostWrite("contrainteHoraire", oldValue, contrainteHoraire);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getContrainteHoraire() {
        fireOnPreRead("contrainteHoraire", this.contrainteHoraire);
        String result = this.contrainteHoraire;
        fireOnPostRead("contrainteHoraire", this.contrainteHoraire);
        return result;
    }

    // nbTomTomGPSModif

    /**
     * {@inheritDoc}
     */
    @Override
    public void setNbTomTomGPSModif(int nbTomTomGPSModif) {
        // The given count is stored as is; nothing in this class increments it or checks it for
        // negatives.
        int oldValue = this.nbTomTomGPSModif;
        fireOnPreWrite("nbTomTomGPSModif", oldValue, nbTomTomGPSModif);
        this.nbTomTomGPSModif = nbTomTomGPSModif;
        fireOnPostWrite("nbTomTomGPSModif", oldValue, nbTomTomGPSModif);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getNbTomTomGPSModif() {
        fireOnPreRead("nbTomTomGPSModif", this.nbTomTomGPSModif);
        int result = this.nbTomTomGPSModif;
        fireOnPostRead("nbTomTomGPSModif", this.nbTomTomGPSModif);
        return result;
    }

    // accesEleveur

    /**
     * {@inheritDoc}
     */
    @Override
    public void setAccesEleveur(InfoAccess accesEleveur) {
        // Only this side of the link changes: unlike the collection add methods, no setEleveur
        // call is made on the old or the new InfoAccess.
        InfoAccess oldValue = this.accesEleveur;
        fireOnPreWrite("accesEleveur", oldValue, accesEleveur);
        this.accesEleveur = accesEleveur;
        fireOnPostWrite("accesEleveur", oldValue, accesEleveur);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public InfoAccess getAccesEleveur() {
        fireOnPreRead("accesEleveur", this.accesEleveur);
        InfoAccess result = this.accesEleveur;
        fireOnPostRead("accesEleveur", this.accesEleveur);
        return result;
    }

    // accesSilos

    /**
     * {@inheritDoc}
     */
    @Override
    public void addAccesSilos(InfoAccess accesSilos) {
        // The pre-write hook fires with a null old value before anything changes, even before the
        // list is created.
        fireOnPreWrite("accesSilos", null, accesSilos);
        // The collection stays null until the first add or set, so any direct reader of the field
        // must allow null; an ArrayList is created here on demand.
        if (this.accesSilos == null) {
            this.accesSilos = new ArrayList<InfoAccess>();
        }
        // The back-reference is set before inserting; a null argument throws NullPointerException
        // here, after the pre-write hook has fired and possibly after the list was created.
        accesSilos.setEleveur(this);
        // ArrayList accepts duplicates, so adding the same InfoAccess twice stores it twice.
        this.accesSilos.add(accesSilos);
        // The number passed is the size after insertion, e.g. 1 when the first element goes into
        // an empty list.
        fireOnPostWrite("accesSilos", this.accesSilos.size(), null, accesSilos);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addAllAccesSilos(Collection<InfoAccess> accesSilos) {
        // A null collection is ignored and no hook fires.
        if (accesSilos == null) {
            return;
        }
        for (InfoAccess item : accesSilos) {
            // Each element goes through addAccesSilos, so each gets its own pre- and post-write
            // events and back-reference; an exception part-way leaves the earlier elements added.
            addAccesSilos(item);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setAccesSilos(Collection<InfoAccess> accesSilos) {
        // The old contents are copied into a new ArrayList so listeners keep a snapshot that later
        // changes to the list do not alter; a null field stays null.
        Collection<InfoAccess> oldValue = this.accesSilos != null ? new ArrayList<InfoAccess>(this.accesSilos) : null;
        fireOnPreWrite("accesSilos", oldValue, accesSilos);
        // The given collection is stored by reference, not copied, and no setEleveur calls are
        // made on the old or new elements, so their back-references are left as they were.
        this.accesSilos = accesSilos;
        fireOnPostWrite("accesSilos", oldValue, accesSilos);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void removeAccesSilos(InfoAccess accesSilos) {
        // The pre-write hook fires before the membership check, so it also fires for an element
        // that turns out to be absent.
        fireOnPreWrite("accesSilos", accesSilos, null);
        // remove relies on the element's equals and removes only the first match when the element
        // is held more than once.
        if (this.accesSilos != null &&
            this.accesSilos.remove(accesSilos)) {
            accesSilos.setEleveur(null);
            // size() + 1 recovers the size before removal, e.g. 3 when one of three elements was
            // removed, leaving 2.
            fireOnPostWrite("accesSilos", this.accesSilos.size() + 1, accesSilos, null);
            return;
        }
        // Reached when the list is null or does not hold the element; no post-write hook fires in
        // that case.
        throw new IllegalArgumentException("List does not contain given element");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void clearAccesSilos() {
        // A list that was never created returns here without firing any hook.
        if (this.accesSilos == null) {
            return;
        }
        // Back-references are cleared before the snapshot and hooks, so a pre-write listener
        // already sees the elements detached from this entity.
        for (InfoAccess item : this.accesSilos) {
            item.setEleveur(null);
        }
        // Snapshot of the contents before clearing, passed as the old value to both hooks.
        Collection<InfoAccess> oldValue = new ArrayList<InfoAccess>(this.accesSilos);
        // The new value is the field itself, the same object in both hooks: it still holds every
        // element during pre-write and is empty during post-write.
        fireOnPreWrite("accesSilos", oldValue, accesSilos);
        // clear keeps the list object, so the field stays non-null and later adds reuse it.
        this.accesSilos.clear();
        fireOnPostWrite("accesSilos", oldValue, accesSilos);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Collection<InfoAccess> getAccesSilos() {
        // Returns the live collection without read hooks; callers get null before the first add or
        // set, and changes they make through it bypass the write hooks and back-references.
        return accesSilos;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public InfoAccess getAccesSilosByTopiaId(String topiaId) {
        // Delegates the lookup by topiaId to TopiaEntityHelper, passing the collection even when
        // it is null.
        return TopiaEntityHelper.getEntityByTopiaId(accesSilos, topiaId);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int sizeAccesSilos() {
        // A null collection counts as size 0, so callers need no null check.
        if (this.accesSilos == null) {
            return 0;
        }
        return this.accesSilos.size();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isAccesSilosEmpty() {
        // Built on sizeAccesSilos, so a null collection reports empty.
        int size = sizeAccesSilos();
        return size == 0;
    }

    // societe

    /**
     * {@inheritDoc}
     */
    @Override
    public void setSociete(Societe societe) {
        // Only this entity's reference changes; no setter is called on the old or new Societe.
        Societe oldValue = this.societe;
        fireOnPreWrite("societe", oldValue, societe);
        this.societe = societe;
        fireOnPostWrite("societe", oldValue, societe);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Societe getSociete() {
        fireOnPreRead("societe", this.societe);
        Societe result = this.societe;
        fireOnPostRead("societe", this.societe);
        return result;
    }

    // notes

    /**
     * {@inheritDoc}
     */
    @Override
    public void addNotes(Note notes) {
        fireOnPreWrite("notes", null, notes);
        if (this.notes == null) {
            this.notes = new ArrayList<Note>();
        }
        // As with accesSilos, setEleveur(this) runs before the add, so the Note already points
        // here if a later step throws.
        notes.setEleveur(this);
        this.notes.add(notes);
        // e.g. with three notes already present the post-write call receives 4.
        fireOnPostWrite("notes", this.notes.size(), null, notes);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addAllNotes(Collection<Note> notes) {
        if (notes == null) {
            return;
        }
        for (Note item : notes) {
            addNotes(item);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setNotes(Collection<Note> notes) {
        // Old and new notes keep whatever back-references they had; only addNotes, removeNotes and
        // clearNotes touch them.
        Collection<Note> oldValue = this.notes != null ? new ArrayList<Note>(this.notes) : null;
        fireOnPreWrite("notes", oldValue, notes);
        this.notes = notes;
        fireOnPostWrite("notes", oldValue, notes);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void removeNotes(Note notes) {
        fireOnPreWrite("notes", notes, null);
        if (this.notes != null &&
            this.notes.remove(notes)) {
            notes.setEleveur(null);
            fireOnPostWrite("notes", this.notes.size() + 1, notes, null);
            return;
        }
        // Also thrown when notes is still null, e.g. removing from an Eleveur that never had a
        // Note added or set.
        throw new IllegalArgumentException("List does not contain given element");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void clearNotes() {
        if (this.notes == null) {
            return;
        }
        // Each Note is detached while iterating, and the list itself is only cleared after the
        // loop ends.
        for (Note item : this.notes) {
            item.setEleveur(null);
        }
        Collection<Note> oldValue = new ArrayList<Note>(this.notes);
        fireOnPreWrite("notes", oldValue, notes);
        this.notes.clear();
        fireOnPostWrite("notes", oldValue, notes);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Collection<Note> getNotes() {
        // May return null; sizeNotes and isNotesEmpty are the null-tolerant way to test for
        // content.
        return notes;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Note getNotesByTopiaId(String topiaId) {
        return TopiaEntityHelper.getEntityByTopiaId(notes, topiaId);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int sizeNotes() {
        // e.g. 0 for a fresh entity, since notes starts null.
        if (this.notes == null) {
            return 0;
        }
        return this.notes.size();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isNotesEmpty() {
        int size = sizeNotes();
        return size == 0;
    }

    // actionSecurite

    /**
     * {@inheritDoc}
     */
    @Override
    public void addActionSecurite(ActionSecurite actionSecurite) {
        fireOnPreWrite("actionSecurite", null, actionSecurite);
        if (this.actionSecurite == null) {
            this.actionSecurite = new ArrayList<ActionSecurite>();
        }
        // The ActionSecurite is pointed at this entity before it is stored; a null argument throws
        // NullPointerException here.
        actionSecurite.setEleveur(this);
        this.actionSecurite.add(actionSecurite);
        // e.g. the first ActionSecurite added to an empty list yields 1.
        fireOnPostWrite("actionSecurite", this.actionSecurite.size(), null, actionSecurite);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addAllActionSecurite(Collection<ActionSecurite> actionSecurite) {
        if (actionSecurite == null) {
            return;
        }
        for (ActionSecurite item : actionSecurite) {
            addActionSecurite(item);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setActionSecurite(Collection<ActionSecurite> actionSecurite) {
        Collection<ActionSecurite> oldValue = this.actionSecurite != null ? new ArrayList<ActionSecurite>(this.actionSecurite) : null;
        fireOnPreWrite("actionSecurite", oldValue, actionSecurite);
        this.actionSecurite = actionSecurite;
        fireOnPostWrite("actionSecurite", oldValue, actionSecurite);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void removeActionSecurite(ActionSecurite actionSecurite) {
        fireOnPreWrite("actionSecurite", actionSecurite, null);
        if (this.actionSecurite != null &&
            this.actionSecurite.remove(actionSecurite)) {
            actionSecurite.setEleveur(null);
            // e.g. removing one of two entries leaves size 1, so 2 is passed, the size before
            // removal.
            fireOnPostWrite("actionSecurite", this.actionSecurite.size() + 1, actionSecurite, null);
            return;
        }
        throw new IllegalArgumentException("List does not contain given element");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void clearActionSecurite() {
        if (this.actionSecurite == null) {
            return;
        }
        // Detaching runs over every entry, duplicates included, before the list is emptied.
        for (ActionSecurite item : this.actionSecurite) {
            item.setEleveur(null);
        }
        Collection<ActionSecurite> oldValue = new ArrayList<ActionSecurite>(this.actionSecurite);
        fireOnPreWrite("actionSecurite", oldValue, actionSecurite);
        this.actionSecurite.clear();
        fireOnPostWrite("actionSecurite", oldValue, actionSecurite);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Collection<ActionSecurite> getActionSecurite() {
        // Same live, possibly null collection as the other getters of this kind, returned with no
        // read hooks.
        return actionSecurite;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ActionSecurite getActionSecuriteByTopiaId(String topiaId) {
        return TopiaEntityHelper.getEntityByTopiaId(actionSecurite, topiaId);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int sizeActionSecurite() {
        // Null counts as size 0, matching sizeAccesSilos and sizeNotes.
        if (this.actionSecurite == null) {
            return 0;
        }
        return this.actionSecurite.size();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isActionSecuriteEmpty() {
        int size = sizeActionSecurite();
        return size == 0;
    }

    /**
     * Method declared in org.melravel.topia.persistence.TopiaEntity
     */
    @Override
    public java.util.List<TopiaEntity> getAggregate() throws TopiaException {
        // tmp is created empty and nothing is added to it, so the loop body never runs and each
        // call returns a new empty list.
        List<TopiaEntity> tmp = new ArrayList<TopiaEntity>();
        
        List<TopiaEntity> result = new ArrayList<TopiaEntity>();
        for (TopiaEntity entity : tmp) {
            result.add(entity);
            // For each element the loop would add the entity and then its own aggregate, giving a
            // depth-first flattening.
            result.addAll(entity.getAggregate());
        }    
        return result;
    }

    /**
     * Method declared in org.melravel.topia.persistence.TopiaEntity
     */
    @Override
    public java.util.List<TopiaEntity> getComposite() throws TopiaException {
        // As in getAggregate, tmp stays empty, so each call returns a new empty list.
        List<TopiaEntity> tmp = new ArrayList<TopiaEntity>();
        
        List<TopiaEntity> result = new ArrayList<TopiaEntity>();
        for (TopiaEntity entity : tmp) {
            // Null entries would be skipped here rather than added or asked for their own
            // composite.
            if (entity != null) {
                result.add(entity);
                result.addAll(entity.getComposite());
            }
        }    
        return result;
    }

    /**
     * EleveurAbstract toString implementation
     */
    @Override
    public String toString() {
        // Uses the default ToStringBuilder style from commons-lang3, which starts with the class
        // name and identity hash; fields are read directly so no read hooks fire, the ints print
        // as numbers, societe prints through its own toString, and accesEleveur and the three
        // collections are left out, so no linked InfoAccess, Note or ActionSecurite is printed.
        return new ToStringBuilder(this)
            .append("raisonSociale", raisonSociale)
            .append("telephone", telephone)
            .append("mobile", mobile)
            .append("adresse", adresse)
            .append("ville", ville)
            .append("codePostal", codePostal)
            .append("niveauSecurite", niveauSecurite)
            .append("email", email)
            .append("codeINSEE", codeINSEE)
            .append("commentaire", commentaire)
            .append("contrainteHoraire", contrainteHoraire)
            .append("nbTomTomGPSModif", nbTomTomGPSModif)
            .append("societe", societe)
            .toString();
    }

}
