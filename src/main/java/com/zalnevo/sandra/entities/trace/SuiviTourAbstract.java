/*
 * Holds the persisted state of a SuiviTour: int and Date readings (status, duree, litresGasoil,
 * kmDepart, kmArrivee), the chauffeurNomPrenom string, the actif flag, a Chauffeur reference
 * (reel), a CRTour link, and two child lists of SuiviEtape and SuiviUsine. Each scalar or
 * reference setter and getter wraps the field access in the pre and post write or read hooks
 * inherited from TopiaEntityAbstract, so listeners see old and new values. The two lists have add,
 * addAll, set, remove and clear operations that fire write events with positions or snapshots.
 * Their plain getters return the live list without events. accept walks all eleven properties for
 * a visitor, and getComposite collects the owned step entries and CRTour recursively.
 */
package com.zalnevo.sandra.entities.trace;

import com.zalnevo.sandra.entities.Chauffeur;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.melravel.topia.TopiaException;
import org.melravel.topia.persistence.EntityVisitor;
import org.melravel.topia.persistence.TopiaEntity;
import org.melravel.topia.persistence.TopiaEntityAbstract;
import org.melravel.topia.persistence.util.TopiaEntityHelper;

public abstract class  SuiviTourAbstract extends TopiaEntityAbstract implements SuiviTour {

    protected int status;

    protected String chauffeurNomPrenom;

    protected Date duree;

    protected int litresGasoil;

    protected int kmDepart;

    protected int kmArrivee;

    protected boolean actif;

    /**
     * Null until the first addSuiviEtapes or setSuiviEtapes call. sizeSuiviEtapes and
     * clearSuiviEtapes treat null as empty, removeSuiviEtapes throws on it, and getSuiviEtapes
     * returns it as is.
     */
    protected List<SuiviEtape> suiviEtapes;

    protected Chauffeur reel;

    /**
     * Same lazily created, possibly null list handling as suiviEtapes, but it is left out of
     * getComposite.
     */
    protected List<SuiviUsine> suiviUsines;

    protected CRTour cRTour;

    private static final long serialVersionUID = 7366028836710015792L;

    /**
     * Visits the eleven properties in declaration order between start and end. It reads the fields
     * directly, so no read hooks fire. The two lists are passed with List.class plus their element
     * type and may be null.
     */
    public void accept(
            EntityVisitor visitor) throws TopiaException {
        visitor.start(this);

        visitor.visit(this, "status", int.class, status);
        visitor.visit(this, "chauffeurNomPrenom", String.class, chauffeurNomPrenom);
        visitor.visit(this, "duree", Date.class, duree);
        visitor.visit(this, "litresGasoil", int.class, litresGasoil);
        visitor.visit(this, "kmDepart", int.class, kmDepart);
        visitor.visit(this, "kmArrivee", int.class, kmArrivee);
        visitor.visit(this, "actif", boolean.class, actif);
        visitor.visit(this, "suiviEtapes", List.class, SuiviEtape.class, suiviEtapes);
        visitor.visit(this, "reel", Chauffeur.class, reel);
        visitor.visit(this, "suiviUsines", List.class, SuiviUsine.class, suiviUsines);
        visitor.visit(this, "cRTour", CRTour.class, cRTour);

        visitor.end(this);
    }

    /**
     * Each setter follows the same order: capture the old value, fire the pre-write hook, assign,
     * then fire the post-write hook with both values, so a listener at either point can compare
     * them. If the pre-write hook throws, the assignment never happens and the field keeps its old
     * value.
     */
    @Override
    public void setStatus(int status) {
        int oldValue = this.status;
        fireOnPreWrite("status", oldValue, status);
        this.status = status;
        fireOnPostWrite("status", oldValue, status);
    }

    /**
     * Each getter fires the pre-read hook, copies the field, then fires the post-read hook before
     * returning the copy.
     */
    @Override
    public int getStatus() {
        fireOnPreRead("status", this.status);
        int result = this.status;
        fireOnPostRead("status", this.status);
        return result;
    }

    @Override
    public void setChauffeurNomPrenom(String chauffeurNomPrenom) {
        String oldValue = this.chauffeurNomPrenom;
        fireOnPreWrite("chauffeurNomPrenom", oldValue, chauffeurNomPrenom);
        this.chauffeurNomPrenom = chauffeurNomPrenom;
        fireOnPostWrite("chauffeurNomPrenom", oldValue, chauffeurNomPrenom);
    }

    @Override
    public String getChauffeurNomPrenom() {
        fireOnPreRead("chauffeurNomPrenom", this.chauffeurNomPrenom);
        String result = this.chauffeurNomPrenom;
        fireOnPostRead("chauffeurNomPrenom", this.chauffeurNomPrenom);
        return result;
    }

    @Override
    public void setDuree(Date duree) {
        Date oldValue = this.duree;
        fireOnPreWrite("duree", oldValue, duree);
        this.duree = duree;
        fireOnPostWrite("duree", oldValue, duree);
    }

    @Override
    public Date getDuree() {
        fireOnPreRead("duree", this.duree);
        Date result = this.duree;
        fireOnPostRead("duree", this.duree);
        return result;
    }

    @Override
    public void setLitresGasoil(int litresGasoil) {
        int oldValue = this.litresGasoil;
        fireOnPreWrite("litresGasoil", oldValue, litresGasoil);
        this.litresGasoil = litresGasoil;
        fireOnPostWrite("litresGasoil", oldValue, litresGasoil);
    }

    @Override
    public int getLitresGasoil() {
        fireOnPreRead("litresGasoil", this.litresGasoil);
        int result = this.litresGasoil;
        fireOnPostRead("litresGasoil", this.litresGasoil);
        return result;
    }

    @Override
    public void setKmDepart(int kmDepart) {
        int oldValue = this.kmDepart;
        fireOnPreWrite("kmDepart", oldValue, kmDepart);
        this.kmDepart = kmDepart;
        fireOnPostWrite("kmDepart", oldValue, kmDepart);
    }

    @Override
    public int getKmDepart() {
        fireOnPreRead("kmDepart", this.kmDepart);
        int result = this.kmDepart;
        fireOnPostRead("kmDepart", this.kmDepart);
        return result;
    }

    @Override
    public void setKmArrivee(int kmArrivee) {
        int oldValue = this.kmArrivee;
        fireOnPreWrite("kmArrivee", oldValue, kmArrivee);
        this.kmArrivee = kmArrivee;
        fireOnPostWrite("kmArrivee", oldValue, kmArrivee);
    }

    @Override
    public int getKmArrivee() {
        fireOnPreRead("kmArrivee", this.kmArrivee);
        int result = this.kmArrivee;
        fireOnPostRead("kmArrivee", this.kmArrivee);
        return result;
    }

    @Override
    public void setActif(boolean actif) {
        boolean oldValue = this.actif;
        fireOnPreWrite("actif", oldValue, actif);
        this.actif = actif;
        fireOnPostWrite("actif", oldValue, actif);
    }

    @Override
    public boolean isActif() {
        fireOnPreRead("actif", this.actif);
        boolean result = this.actif;
        fireOnPostRead("actif", this.actif);
        return result;
    }

    /**
     * Gives the same value and notifications as isActif; both forms belong to the SuiviTour
     * interface.
     */
    @Override
    public boolean getActif() {
        fireOnPreRead("actif", this.actif);
        boolean result = this.actif;
        fireOnPostRead("actif", this.actif);
        return result;
    }

    /**
     * Fires pre-write with null as the old value, creates the list on first use, then appends. The
     * post-write event carries the size after the append, which is the new item's 1-based
     * position: a list holding two items gives 3. Null and duplicate items are appended like any
     * other.
     */
    @Override
    public void addSuiviEtapes(
            SuiviEtape suiviEtapes) {
        fireOnPreWrite("suiviEtapes", null, suiviEtapes);
        if (this.suiviEtapes == null) {
            this.suiviEtapes = new ArrayList<SuiviEtape>();
        }
        this.suiviEtapes.add(suiviEtapes);
        fireOnPostWrite("suiviEtapes", this.suiviEtapes.size(), null, suiviEtapes);
    }

    /**
     * A null argument is ignored and fires no events. Otherwise each item goes through
     * addSuiviEtapes, so one event pair fires per item.
     */
    @Override
    public void addAllSuiviEtapes(
            List<SuiviEtape> suiviEtapes) {
        if (suiviEtapes == null) {
            return;
        }
        for (SuiviEtape item :suiviEtapes) {
            addSuiviEtapes(item);
        }
    }

    /**
     * Listeners get a copy of the previous contents as the old value, so later edits to the list
     * cannot alter it. The new list is stored by reference, not copied, so the caller's later
     * edits show up here without events.
     */
    @Override
    public void setSuiviEtapes(
            List<SuiviEtape> suiviEtapes) {
        List<SuiviEtape> oldValue = this.suiviEtapes != null ? new ArrayList<SuiviEtape>(this.suiviEtapes) : null;
        fireOnPreWrite("suiviEtapes", oldValue, suiviEtapes);
        this.suiviEtapes = suiviEtapes;
        fireOnPostWrite("suiviEtapes", oldValue, suiviEtapes);
    }

    /**
     * The pre-write hook fires before the membership check, so it fires even for a call that then
     * throws IllegalArgumentException because the list is null or lacks the item. Removal uses
     * List.remove(Object), which drops the first equal entry. The post-write event gets the size
     * before removal: 3 when two items remain.
     */
    @Override
    public void removeSuiviEtapes(SuiviEtape suiviEtapes) {
        fireOnPreWrite("suiviEtapes", suiviEtapes, null);
        if (this.suiviEtapes != null && this.suiviEtapes.remove(suiviEtapes)) {
            fireOnPostWrite("suiviEtapes", this.suiviEtapes.size() + 1, suiviEtapes, null);
        } else {
            throw new IllegalArgumentException("List does not contain given element");
        }
    }

    /**
     * A null list returns with no events. Otherwise a snapshot is taken first because the list is
     * cleared in place. The post-write old value therefore still holds the removed items, while
     * the new value is the same list, now empty.
     */
    @Override
    public void clearSuiviEtapes() {
        if (suiviEtapes == null) {
            return;
        }
        List<SuiviEtape> oldValue = new ArrayList<SuiviEtape>(this.suiviEtapes);
        fireOnPreWrite("suiviEtapes", oldValue, suiviEtapes);
        suiviEtapes.clear();
        fireOnPostWrite("suiviEtapes", oldValue, suiviEtapes);
    }

    /**
     * Returns the live list, possibly null, without read hooks; changes made through it fire no
     * write events.
     */
    @Override
    public List<SuiviEtape> getSuiviEtapes() {
        return this.suiviEtapes;
    }

    @Override
    public SuiviEtape getSuiviEtapesByTopiaId(
            String topiaId) {
        return TopiaEntityHelper.getEntityByTopiaId(this.suiviEtapes, topiaId);
    }

    /**
     * Null counts as zero, which isSuiviEtapesEmpty relies on.
     */
    @Override
    public int sizeSuiviEtapes() {
        if (suiviEtapes == null) {
            return 0;
        }
        return suiviEtapes.size();
    }

    @Override
    public boolean isSuiviEtapesEmpty() {
        return sizeSuiviEtapes() == 0;
    }

    @Override
    public void setReel(Chauffeur reel) {
        Chauffeur oldValue = this.reel;
        fireOnPreWrite("reel", oldValue, reel);
        this.reel = reel;
        fireOnPostWrite("reel", oldValue, reel);
    }

    @Override
    public Chauffeur getReel() {
        fireOnPreRead("reel", this.reel);
        Chauffeur result = this.reel;
        fireOnPostRead("reel", this.reel);
        return result;
    }

    /**
     * Mirrors addSuiviEtapes: null old value, lazy list creation, and a post-write event carrying
     * the size after the append.
     */
    @Override
    public void addSuiviUsines(SuiviUsine suiviUsines) {
        fireOnPreWrite("suiviUsines", null, suiviUsines);
        if (this.suiviUsines == null) {
            this.suiviUsines = new ArrayList<SuiviUsine>();
        }
        this.suiviUsines.add(suiviUsines);
        fireOnPostWrite("suiviUsines", this.suiviUsines.size(), null, suiviUsines);
    }

    @Override
    public void addAllSuiviUsines(List<SuiviUsine> suiviUsines) {
        if (suiviUsines == null) {
            return;
        }
        for (SuiviUsine item :suiviUsines) {
            addSuiviUsines(item);
        }
    }

    @Override
    public void setSuiviUsines(List<SuiviUsine> suiviUsines) {
        List<SuiviUsine> oldValue = this.suiviUsines != null ? new ArrayList<SuiviUsine>(this.suiviUsines) : null;
        fireOnPreWrite("suiviUsines", oldValue, suiviUsines);
        this.suiviUsines = suiviUsines;
        fireOnPostWrite("suiviUsines", oldValue, suiviUsines);
    }

    /**
     * Same contract as removeSuiviEtapes: pre-write fires even when the call then throws, and the
     * post-write event carries the size before removal.
     */
    @Override
    public void removeSuiviUsines(SuiviUsine suiviUsines) {
        fireOnPreWrite("suiviUsines", suiviUsines, null);
        if (this.suiviUsines != null && this.suiviUsines.remove(suiviUsines)) {
            fireOnPostWrite("suiviUsines", this.suiviUsines.size() + 1, suiviUsines, null);
        } else {
            throw new IllegalArgumentException("List does not contain given element");
        }
    }

    @Override
    public void clearSuiviUsines() {
        if (suiviUsines == null) {
            return;
        }
        List<SuiviUsine> oldValue = new ArrayList<SuiviUsine>(this.suiviUsines);
        fireOnPreWrite("suiviUsines", oldValue, suiviUsines);
        suiviUsines.clear();
        fireOnPostWrite("suiviUsines", oldValue, suiviUsines);
    }

    @Override
    public List<SuiviUsine> getSuiviUsines() {
        return this.suiviUsines;
    }

    @Override
    public SuiviUsine getSuiviUsinesByTopiaId(String topiaId) {
        return TopiaEntityHelper.getEntityByTopiaId(this.suiviUsines, topiaId);
    }

    @Override
    public int sizeSuiviUsines() {
        if (suiviUsines == null) {
            return 0;
        }
        return suiviUsines.size();
    }

    @Override
    public boolean isSuiviUsinesEmpty() {
        return sizeSuiviUsines() == 0;
    }

    @Override
    public void setcRTour(CRTour cRTour) {
        CRTour oldValue = this.cRTour;
        fireOnPreWrite("cRTour", oldValue, cRTour);
        this.cRTour = cRTour;
        fireOnPostWrite("cRTour", oldValue, cRTour);
    }

    @Override
    public CRTour getcRTour() {
        fireOnPreRead("cRTour", this.cRTour);
        CRTour result = this.cRTour;
        fireOnPostRead("cRTour", this.cRTour);
        return result;
    }

    /**
     * Nothing is put into tmp, so the loop never runs and a new empty list is returned on each
     * call.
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
     * Gathers the step entries, if the list exists, and the CRTour link through their getters,
     * which fires read hooks for cRTour. Null entries, including an unset cRTour, are skipped in
     * the loop. Each remaining entity is followed by its own composite, giving a depth-first,
     * parent-before-children list. suiviUsines and reel are not included.
     */
    @Override
    public List<TopiaEntity> getComposite() throws TopiaException {
        List<TopiaEntity> tmp = new ArrayList<TopiaEntity>();
        if (getSuiviEtapes() != null) {
            tmp.addAll(getSuiviEtapes());
        }
        tmp.add(getcRTour());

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
     * Reads the fields directly, so no read hooks fire. Lists and referenced entities are rendered
     * through their own toString.
     */
    @Override
    public String toString() {
        return new ToStringBuilder(this).append("status", status).append("chauffeurNomPrenom", chauffeurNomPrenom).append("duree", duree).append("litresGasoil", litresGasoil).append("kmDepart", kmDepart).append("kmArrivee", kmArrivee).append("actif", actif).append("suiviEtapes", suiviEtapes).append("reel", reel).append("suiviUsines", suiviUsines).append("cRTour", cRTour).toString();
    }

}
