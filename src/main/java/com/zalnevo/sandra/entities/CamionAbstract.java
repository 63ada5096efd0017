/*
 * Holds the persistent state of a truck (code, compartment count, active flag, parc,
 * conditionnement, and links to other trucks, drivers, a transporteur, a societe and user
 * indicators) as a TopiaEntityAbstract subclass. Every scalar setter and getter wraps its access
 * in the inherited fireOnPre/PostWrite or fireOnPre/PostRead calls, so registered listeners see
 * each change with its old and new value. The two collection properties are created lazily and
 * change through add/remove/clear methods that fire write events. Only the driver collection is
 * kept two-sided: adding, removing or clearing drivers also updates each Chauffeur's own camions
 * collection.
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

/**
 * Camions
 *
 */
public abstract class CamionAbstract extends TopiaEntityAbstract implements Camion {

    /**
     * Natural key of the truck together with societe, as used by the DAO's findByNaturalId.
     */
    protected String code;

    protected int nombreCompartiments;

    protected boolean actif;

    protected String parc;

    protected String conditionnement;

    /**
     * Stays null until the first add or set; the size and empty checks treat null as zero
     * elements.
     */
    protected List<Camion> camionsAssocies;

    /**
     * Drivers linked to this truck; each one's getCamions() is expected to hold this truck back,
     * which the add, remove and clear methods maintain.
     */
    protected Collection<Chauffeur> defautChauffeurs;

    protected Transporteur transporteur;

    protected Societe societe;

    protected UserIndicateurs userIndicateurs;

    private static final long serialVersionUID = 3991652949140977977L;

    /**
     * {@inheritDoc}
     */
    @Override
    public void accept(EntityVisitor visitor) throws TopiaException {
        // Visits every property in a fixed order between start and end; the collection properties
        // also pass their element type so the visitor can walk their contents.
        visitor.start(this);
        visitor.visit(this, "code", String.class, code);
        visitor.visit(this, "nombreCompartiments", int.class, nombreCompartiments);
        visitor.visit(this, "actif", boolean.class, actif);
        visitor.visit(this, "parc", String.class, parc);
        visitor.visit(this, "conditionnement", String.class, conditionnement);
        visitor.visit(this, "camionsAssocies", java.util.List.class, Camion.class, camionsAssocies);
        visitor.visit(this, "defautChauffeurs", java.util.Collection.class, Chauffeur.class, defautChauffeurs);
        visitor.visit(this, "transporteur", Transporteur.class, transporteur);
        visitor.visit(this, "societe", Societe.class, societe);
        visitor.visit(this, "userIndicateurs", UserIndicateurs.class, userIndicateurs);
        visitor.end(this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setCode(String code) {
        // The old value is captured before the assignment so both the pre-write and post-write
        // events carry the before/after pair.
        String oldValue =  this.code;
        fireOnPreWrite("code", oldValue, code);
        this.code = code;
        fireOnPostWrite("code", oldValue, code);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getCode() {
        // The value is read between the two read events, so a pre-read listener that loads the
        // field sees its result returned.
        fireOnPreRead("code", this.code);
        String result = this.code;
        fireOnPostRead("code", this.code);
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setNombreCompartiments(int nombreCompartiments) {
        int oldValue =  this.nombreCompartiments;
        fireOnPreWrite("nombreCompartiments", oldValue, nombreCompartiments);
        this.nombreCompartiments = nombreCompartiments;
        fireOnPostWrite("nombreCompartiments", oldValue, nombreCompartiments);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getNombreCompartiments() {
        fireOnPreRead("nombreCompartiments", this.nombreCompartiments);
        int result = this.nombreCompartiments;
        fireOnPostRead("nombreCompartiments", this.nombreCompartiments);
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setActif(boolean actif) {
        boolean oldValue =  this.actif;
        fireOnPreWrite("actif", oldValue, actif);
        this.actif = actif;
        fireOnPostWrite("actif", oldValue, actif);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isActif() {
        fireOnPreRead("actif", this.actif);
        boolean result = this.actif;
        fireOnPostRead("actif", this.actif);
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean getActif() {
        // Same behaviour as isActif, offered as a second accessor name for the same boolean.
        fireOnPreRead("actif", this.actif);
        boolean result = this.actif;
        fireOnPostRead("actif", this.actif);
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setParc(String parc) {
        String oldValue =  this.parc;
        fireOnPreWrite("parc", oldValue, parc);
        this.parc = parc;
        fireOnPostWrite("parc", oldValue, parc);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getParc() {
        fireOnPreRead("parc", this.parc);
        String result = this.parc;
        fireOnPostRead("parc", this.parc);
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setConditionnement(String conditionnement) {
        String oldValue =  this.conditionnement;
        fireOnPreWrite("conditionnement", oldValue, conditionnement);
        this.conditionnement = conditionnement;
        fireOnPostWrite("conditionnement", oldValue, conditionnement);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getConditionnement() {
        fireOnPreRead("conditionnement", this.conditionnement);
        String result = this.conditionnement;
        fireOnPostRead("conditionnement", this.conditionnement);
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addCamionsAssocies(Camion camionsAssocies) {
        // The pre-write event fires before the list exists; a list is then created on demand and
        // the truck appended, so the same truck can appear more than once.
        fireOnPreWrite("camionsAssocies", null, camionsAssocies);
        if (this.camionsAssocies == null) {
            this.camionsAssocies = new ArrayList<Camion>();
        }
        this.camionsAssocies.add(camionsAssocies);
        // Passes the list size after the append, e.g. 2 when the list held one truck before the
        // call.
        fireOnPostWrite("camionsAssocies", this.camionsAssocies.size(), (Camion) null, camionsAssocies);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addAllCamionsAssocies(List<Camion> camionsAssocies) {
        // A null argument is ignored; otherwise each element goes through addCamionsAssocies so
        // one event pair fires per element.
        if (camionsAssocies == null) { return; }
        for (Camion item : camionsAssocies) {
           addCamionsAssocies(item);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setCamionsAssocies(List<Camion> camionsAssocies) {
        // A copy of the current list is taken so listeners get the earlier contents, while the
        // given list itself is stored by reference.
        List<Camion> oldValue = this.camionsAssocies != null ? new ArrayList<Camion>(this.camionsAssocies) : null;
        fireOnPreWrite("camionsAssocies", oldValue, camionsAssocies);
        this.camionsAssocies = camionsAssocies;
        fireOnPostWrite("camionsAssocies", oldValue, camionsAssocies);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void removeCamionsAssocies(Camion camionsAssocies) {
        // The pre-write event fires even when the removal then fails.
        fireOnPreWrite("camionsAssocies", camionsAssocies, null);
        if (this.camionsAssocies != null && this.camionsAssocies.remove(camionsAssocies)) {
            // Adding 1 reports the size before removal, e.g. 3 when removing from a list of three
            // leaves 2.
            fireOnPostWrite("camionsAssocies", this.camionsAssocies.size() + 1, camionsAssocies, null);
            return;
        }
        // Reached both when the list was never created and when it lacks the element.
        throw new java.lang.IllegalArgumentException("List does not contain given element");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void clearCamionsAssocies() {
        // With no list yet, nothing happens and no event fires.
        if (this.camionsAssocies == null) { return; }
        // The snapshot is needed because the cleared list is the same object passed as the new
        // value.
        List<Camion> oldValue = new ArrayList<Camion>(this.camionsAssocies);
        fireOnPreWrite("camionsAssocies", oldValue, this.camionsAssocies);
        this.camionsAssocies.clear();
        fireOnPostWrite("camionsAssocies", oldValue, this.camionsAssocies);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<Camion> getCamionsAssocies() {
        // Returns the live list or null, without read events, so callers' changes bypass the
        // listeners.
        return camionsAssocies;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Camion getCamionsAssociesByTopiaId(String topiaId) {
        // Looks up an element by its topiaId through TopiaEntityHelper.
        return TopiaEntityHelper.getEntityByTopiaId(this.camionsAssocies, topiaId);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int sizeCamionsAssocies() {
        if (camionsAssocies==null) {
            return 0;
        } 
        return camionsAssocies.size();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isCamionsAssociesEmpty() {
        int size = this.sizeCamionsAssocies();
        return size == 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addDefautChauffeurs(Chauffeur defautChauffeurs) {
        fireOnPreWrite("defautChauffeurs", null, defautChauffeurs);
        if (this.defautChauffeurs == null) {
            this.defautChauffeurs = new ArrayList<Chauffeur>();
        }
        // The driver's back collection is created when missing so the truck can be registered on
        // both sides; a null driver fails here with a NullPointerException.
        if (defautChauffeurs.getCamions() == null) {
            defautChauffeurs.setCamions(new ArrayList<Camion>());
        }
        // The driver receives this truck first, then the truck records the driver, keeping the
        // many-to-many link consistent in memory.
        defautChauffeurs.getCamions().add(this);
        this.defautChauffeurs.add(defautChauffeurs);
        fireOnPostWrite("defautChauffeurs", this.defautChauffeurs.size(), (Chauffeur) null, defautChauffeurs);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addAllDefautChauffeurs(Collection<Chauffeur> defautChauffeurs) {
        if (defautChauffeurs == null) { return; }
        for (Chauffeur item : defautChauffeurs) {
           addDefautChauffeurs(item);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setDefautChauffeurs(Collection<Chauffeur> defautChauffeurs) {
        // Replaces the whole collection without touching any driver's camions, so back references
        // are only kept in step by add, remove and clear.
        Collection<Chauffeur> oldValue = this.defautChauffeurs != null ? new ArrayList<Chauffeur>(this.defautChauffeurs) : null;
        fireOnPreWrite("defautChauffeurs", oldValue, defautChauffeurs);
        this.defautChauffeurs = defautChauffeurs;
        fireOnPostWrite("defautChauffeurs", oldValue, defautChauffeurs);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void removeDefautChauffeurs(Chauffeur defautChauffeurs) {
        fireOnPreWrite("defautChauffeurs", defautChauffeurs, null);
        if (this.defautChauffeurs != null && this.defautChauffeurs.remove(defautChauffeurs)) {
            // The back reference is removed only after the truck's own collection actually
            // contained the driver.
            defautChauffeurs.getCamions().remove(this);
            fireOnPostWrite("defautChauffeurs", this.defautChauffeurs.size() + 1, defautChauffeurs, null);
            return;
        }
        throw new java.lang.IllegalArgumentException("List does not contain given element");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void clearDefautChauffeurs() {
        if (this.defautChauffeurs == null) { return; }
        // Each driver drops this truck before the local collection is emptied, since afterwards
        // the drivers could no longer be reached.
        for (Chauffeur item : defautChauffeurs) {
            item.getCamions().remove(this);
        }
        // Snapshot taken after unlinking but before clearing, so listeners still see the drivers
        // that were removed.
        Collection<Chauffeur> oldValue = new ArrayList<Chauffeur>(this.defautChauffeurs);
        fireOnPreWrite("defautChauffeurs", oldValue, this.defautChauffeurs);
        this.defautChauffeurs.clear();
        fireOnPostWrite("defautChauffeurs", oldValue, this.defautChauffeurs);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Collection<Chauffeur> getDefautChauffeurs() {
        return defautChauffeurs;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Chauffeur getDefautChauffeursByTopiaId(String topiaId) {
        return TopiaEntityHelper.getEntityByTopiaId(this.defautChauffeurs, topiaId);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int sizeDefautChauffeurs() {
        if (defautChauffeurs==null) {
            return 0;
        } 
        return defautChauffeurs.size();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isDefautChauffeursEmpty() {
        int size = this.sizeDefautChauffeurs();
        return size == 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setTransporteur(Transporteur transporteur) {
        // Single-valued link; setting null unlinks the transporteur with the same event pair.
        Transporteur oldValue =  this.transporteur;
        fireOnPreWrite("transporteur", oldValue, transporteur);
        this.transporteur = transporteur;
        fireOnPostWrite("transporteur", oldValue, transporteur);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Transporteur getTransporteur() {
        fireOnPreRead("transporteur", this.transporteur);
        Transporteur result = this.transporteur;
        fireOnPostRead("transporteur", this.transporteur);
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setSociete(Societe societe) {
        Societe oldValue =  this.societe;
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

    /**
     * {@inheritDoc}
     */
    @Override
    public void setUserIndicateurs(UserIndicateurs userIndicateurs) {
        UserIndicateurs oldValue =  this.userIndicateurs;
        fireOnPreWrite("userIndicateurs", oldValue, userIndicateurs);
        this.userIndicateurs = userIndicateurs;
        fireOnPostWrite("userIndicateurs", oldValue, userIndicateurs);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public UserIndicateurs getUserIndicateurs() {
        fireOnPreRead("userIndicateurs", this.userIndicateurs);
        UserIndicateurs result = this.userIndicateurs;
        fireOnPostRead("userIndicateurs", this.userIndicateurs);
        return result;
    }

    @Override
    public List<TopiaEntity> getAggregate() throws TopiaException {
        List<TopiaEntity> tmp, result;
        tmp = new ArrayList<TopiaEntity>();
        result = new ArrayList<TopiaEntity>();
        for (TopiaEntity entity : tmp) {
            result.add(entity);
            result.addAll(entity.getAggregate());
        }
        return result;
    }

    @Override
    public List<TopiaEntity> getComposite() throws TopiaException {
        List<TopiaEntity> tmp, result;
        tmp = new ArrayList<TopiaEntity>();
        result = new ArrayList<TopiaEntity>();
        for (TopiaEntity entity : tmp) {
            if (entity!=null) {
                result.add(entity);
                result.addAll(entity.getComposite());
            }
        }
        return result;
    }

    @Override
    public String toString() {
        // Prints the scalar fields and the single-valued links plus camionsAssocies;
        // defautChauffeurs is not included.
        return new ToStringBuilder(this)
                .append("code", code)
                .append("nombreCompartiments", nombreCompartiments)
                .append("actif", actif)
                .append("parc", parc)
                .append("conditionnement", conditionnement)
                .append("camionsAssocies", camionsAssocies)
                .append("transporteur", transporteur)
                .append("societe", societe)
                .append("userIndicateurs", userIndicateurs)
                .toString();
    }

}
