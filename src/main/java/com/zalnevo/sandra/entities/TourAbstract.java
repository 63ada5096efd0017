package com.zalnevo.sandra.entities;

import com.zalnevo.sandra.entities.trace.SuiviTour;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.melravel.topia.TopiaException;
import org.melravel.topia.persistence.EntityVisitor;
import org.melravel.topia.persistence.TopiaEntity;
import org.melravel.topia.persistence.TopiaEntityAbstract;
import org.melravel.topia.persistence.util.TopiaEntityHelper;

/**
 * TourAbstract.
 */
public abstract class TourAbstract extends TopiaEntityAbstract implements Tour {

    /** Date de la livraison du tour */
    protected Date dateLivraison;

    /** Numéro du tour */
    protected int numero;

    /** Commentaire sur le tour */
    protected String commentaire;

    /** Date de chargement effective */
    protected Date dateChargementReel;

    /** Specifies the state of the tour */
    protected boolean actif;

    /** Date de chargement prévue */
    protected Date dateChargementInitiale;

    /** Last CR sent to Usine for this tour */
    protected Date notificationRetourUsine;

    /** Ensemble des {@link Etape}s composant le {@link Tour}. */
    protected List<Etape> etapes;

    /** Camion utilisé pour ce tour . */
    protected Camion camion;

    /** Chauffeur utilisé par défaut pour ce tour */
    protected Chauffeur defautChauffeur;

    /** Suivi de ce tour */
    protected SuiviTour suiviTour;

    /**
     * Changing this value makes previously serialized tours unreadable by this class.
     */
    private static final long serialVersionUID = 7148445389700871986L;

    /** {@inheritDoc} */
    public void accept(EntityVisitor visitor) throws TopiaException {
        // The visitor sees start, then every property in declaration order, then end. etapes is
        // the only property visited with an element type, Etape.
        visitor.start(this);
        visitor.visit(this, "dateLivraison", Date.class, dateLivraison);
        visitor.visit(this, "numero", int.class, numero);
        visitor.visit(this, "commentaire", String.class, commentaire);
        visitor.visit(this, "dateChargementReel", Date.class, dateChargementReel);
        visitor.visit(this, "actif", boolean.class, actif);
        visitor.visit(this, "dateChargementInitiale", Date.class, dateChargementInitiale);
        visitor.visit(this, "notificationRetourUsine", Date.class, notificationRetourUsine);
        visitor.visit(this, "etapes", List.class, Etape.class, etapes);
        visitor.visit(this, "camion", Camion.class, camion);
        visitor.visit(this, "defautChauffeur", Chauffeur.class, defautChauffeur);
        visitor.visit(this, "suiviTour", SuiviTour.class, suiviTour);
        visitor.end(this);
    }

    /** Date de la livraison du tour */
    public void setDateLivraison(Date dateLivraison) {
        Date oldValue = this.dateLivraison;
        // Listeners get the old and new values before the assignment and again after it. Keep both
        // calls around the write.
        fireOnPreWrite(PROPERTY_DATE_LIVRAISON, oldValue, dateLivraison);
        this.dateLivraison = dateLivraison;
        fireOnPostWrite(PROPERTY_DATE_LIVRAISON, oldValue, dateLivraison);
    }

    /** Date de la livraison du tour */
    public Date getDateLivraison() {
        fireOnPreRead(PROPERTY_DATE_LIVRAISON, dateLivraison);
        Date result = dateLivraison;
        fireOnPostRead(PROPERTY_DATE_LIVRAISON, dateLivraison);
        return result;
    }

    /** Numéro du tour */
    public void setNumero(int numero) {
        int oldValue = this.numero;
        fireOnPreWrite(PROPERTY_NUMERO, oldValue, numero);
        this.numero = numero;
        // The values are boxed explicitly for the post-write event. The pre-write call autoboxes
        // them.
        fireOnPostWrite(PROPERTY_NUMERO, Integer.valueOf(oldValue), Integer.valueOf(numero));
    }

    /** Numéro du tour */
    public int getNumero() {
        fireOnPreRead(PROPERTY_NUMERO, numero);
        int result = numero;
        fireOnPostRead(PROPERTY_NUMERO, numero);
        return result;
    }

    /** Commentaire sur le tour */
    public void setCommentaire(String commentaire) {
        String oldValue = this.commentaire;
        fireOnPreWrite(PROPERTY_COMMENTAIRE, oldValue, commentaire);
        this.commentaire = commentaire;
        fireOnPostWrite(PROPERTY_COMMENTAIRE, oldValue, commentaire);
    }

    /** Commentaire sur le tour */
    public String getCommentaire() {
        fireOnPreRead(PROPERTY_COMMENTAIRE, commentaire);
        String result = commentaire;
        fireOnPostRead(PROPERTY_COMMENTAIRE, commentaire);
        return result;
    }

    /** Date de chargement effective */
    public void setDateChargementReel(Date dateChargementReel) {
        Date oldValue = this.dateChargementReel;
        fireOnPreWrite(PROPERTY_DATE_CHARGEMENT_REEL, oldValue, dateChargementReel);
        this.dateChargementReel = dateChargementReel;
        fireOnPostWrite(PROPERTY_DATE_CHARGEMENT_REEL, oldValue, dateChargementReel);
    }

    /** Date de chargement effective */
    public Date getDateChargementReel() {
        fireOnPreRead(PROPERTY_DATE_CHARGEMENT_REEL, dateChargementReel);
        Date result = dateChargementReel;
        fireOnPostRead(PROPERTY_DATE_CHARGEMENT_REEL, dateChargementReel);
        return result;
    }

    /** Specifies the state of the tour */
    public void setActif(boolean actif) {
        boolean oldValue = this.actif;
        fireOnPreWrite(PROPERTY_ACTIF, oldValue, actif);
        this.actif = actif;
        fireOnPostWrite(PROPERTY_ACTIF, Boolean.valueOf(oldValue), Boolean.valueOf(actif));
    }

    /** {@inheritDoc} */
    public boolean isActif() {
        fireOnPreRead(PROPERTY_ACTIF, actif);
        boolean result = actif;
        fireOnPostRead(PROPERTY_ACTIF, actif);
        return result;
    }

    /** {@inheritDoc} */
    public boolean getActif() {
        fireOnPreRead(PROPERTY_ACTIF, actif);
        boolean result = actif;
        fireOnPostRead(PROPERTY_ACTIF, actif);
        return result;
    }

    /** Date de chargement prévue */
    public void setDateChargementInitiale(Date dateChargementInitiale) {
        Date oldValue = this.dateChargementInitiale;
        fireOnPreWrite(PROPERTY_DATE_CHARGEMENT_INITIALE, oldValue, dateChargementInitiale);
        this.dateChargementInitiale = dateChargementInitiale;
        fireOnPostWrite(PROPERTY_DATE_CHARGEMENT_INITIALE, oldValue, dateChargementInitiale);
    }

    /** Date de chargement prévue */
    public Date getDateChargementInitiale() {
        fireOnPreRead(PROPERTY_DATE_CHARGEMENT_INITIALE, dateChargementInitiale);
        Date result = dateChargementInitiale;
        fireOnPostRead(PROPERTY_DATE_CHARGEMENT_INITIALE, dateChargementInitiale);
        return result;
    }

    /** Last CR sent to Usine for this tour */
    public void setNotificationRetourUsine(Date notificationRetourUsine) {
        Date oldValue = this.notificationRetourUsine;
        fireOnPreWrite(PROPERTY_NOTIFICATION_RETOUR_USINE, oldValue, notificationRetourUsine);
        this.notificationRetourUsine = notificationRetourUsine;
        fireOnPostWrite(PROPERTY_NOTIFICATION_RETOUR_USINE, oldValue, notificationRetourUsine);
    }

    /** Last CR sent to Usine for this tour */
    public Date getNotificationRetourUsine() {
        fireOnPreRead(PROPERTY_NOTIFICATION_RETOUR_USINE, notificationRetourUsine);
        Date result = notificationRetourUsine;
        fireOnPostRead(PROPERTY_NOTIFICATION_RETOUR_USINE, notificationRetourUsine);
        return result;
    }

    /**
     * Ensemble des {@link Etape}s composant le {@link Tour}.
     */
    public void addEtapes(Etape etapes) {
        // The step must not be null. The pre-write event fires first, and setTour would then fail
        // on null.
        fireOnPreWrite(PROPERTY_ETAPES, null, etapes);
        if (this.etapes == null) {
            // The list is created lazily on first add, so it stays null until a step is added or a
            // list is set.
            this.etapes = new ArrayList<Etape>();
        }
        // The back-reference is set before the step enters the list, so both sides agree once the
        // add ends.
        etapes.setTour(this);
        this.etapes.add(etapes);
        // Passes the list size after the add. When a third step is added, this passes 3.
        fireOnPostWrite(PROPERTY_ETAPES, this.etapes.size(), null, etapes);
    }

    /**
     * Ensemble des {@link Etape}s composant le {@link Tour}.
     */
    public void addAllEtapes(List<Etape> etapes) {
        if (etapes == null) {
            // A null list is ignored rather than treated as an error.
            return;
        }
        for (Etape item : etapes) {
            // Each step goes through addEtapes, so each gets its back-reference and its own pair
            // of events.
            addEtapes(item);
        }
    }

    /**
     * Ensemble des {@link Etape}s composant le {@link Tour}.
     */
    public void setEtapes(List<Etape> etapes) {
        // A copy of the old list is taken, so listeners still see the previous content after the
        // field is replaced.
        List<Etape> oldValue = this.etapes != null ? new ArrayList<Etape>(this.etapes) : null;
        fireOnPreWrite(PROPERTY_ETAPES, oldValue, etapes);
        // The caller's list itself is stored. Unlike addEtapes, no step's tour is set or cleared
        // here.
        this.etapes = etapes;
        fireOnPostWrite(PROPERTY_ETAPES, oldValue, etapes);
    }

    /**
     * Ensemble des {@link Etape}s composant le {@link Tour}.
     */
    public void removeEtapes(Etape etapes) {
        fireOnPreWrite(PROPERTY_ETAPES, etapes, null);
        // Removal goes by equals. The step's tour is cleared only when it was really in the list.
        if (this.etapes != null && this.etapes.remove(etapes)) {
            etapes.setTour(null);
            // size() + 1 is the size before removal: removing one of 3 steps leaves 2 and reports
            // 3.
            fireOnPostWrite(PROPERTY_ETAPES, this.etapes.size() + 1, etapes, null);
            return;
        }
        // The pre-write event has already fired by the time this throws for a step that is absent
        // or a list that is null.
        throw new IllegalArgumentException("List does not contain given element");
    }

    /**
     * Ensemble des {@link Etape}s composant le {@link Tour}.
     */
    public void clearEtapes() {
        if (etapes == null) {
            return;
        }
        // Each step's back-reference is cleared before the snapshot is taken and the list is
        // emptied.
        for (Etape item : etapes) {
            item.setTour(null);
        }
        List<Etape> oldValue = new ArrayList<Etape>(etapes);
        fireOnPreWrite(PROPERTY_ETAPES, oldValue, etapes);
        // The list is cleared in place, so anyone holding it sees it become empty.
        etapes.clear();
        fireOnPostWrite(PROPERTY_ETAPES, oldValue, etapes);

    }

    /** Ensemble des {@link Etape}s composant le {@link Tour}. */
    public List<Etape> getEtapes() {
        // Returns the live list, or null, without firing read events.
        return etapes;
    }

    /**
     * Return etapes with topiaId equal to given topiaId
     * either return null if none match found.
     *
     * @param topiaId the topiaId to search
     * @return etapes with topiaId equal to given topiaId
     */
    public Etape getEtapesByTopiaId(String topiaId) {
        // Returns null when no step has that topiaId.
        return TopiaEntityHelper.getEntityByTopiaId(etapes, topiaId);
    }

    /**
     * Ensemble des {@link Etape}s composant le {@link Tour}.
     */
    public int sizeEtapes() {
        if (etapes == null) {
            return 0;
        }
        return etapes.size();
    }

    /**
     * Ensemble des {@link Etape}s composant le {@link Tour}.
     */
    public boolean isEtapesEmpty() {
        int size = sizeEtapes();
        return size == 0;
    }

    /** Camion utilisé pour ce tour . */
    public void setCamion(Camion camion) {
        Camion oldValue = this.camion;
        fireOnPreWrite(PROPERTY_CAMION, oldValue, camion);
        this.camion = camion;
        fireOnPostWrite(PROPERTY_CAMION, oldValue, camion);
    }

    /** Camion utilisé pour ce tour . */
    public Camion getCamion() {
        fireOnPreRead(PROPERTY_CAMION, camion);
        Camion result = camion;
        fireOnPostRead(PROPERTY_CAMION, camion);
        return result;
    }

    /** Chauffeur utilisé par défaut pour ce tour */
    public void setDefautChauffeur(Chauffeur defautChauffeur) {
        Chauffeur oldValue = this.defautChauffeur;
        fireOnPreWrite(PROPERTY_DEFAUT_CHAUFFEUR, oldValue, defautChauffeur);
        this.defautChauffeur = defautChauffeur;
        fireOnPostWrite(PROPERTY_DEFAUT_CHAUFFEUR, oldValue, defautChauffeur);
    }

    /** Chauffeur utilisé par défaut pour ce tour */
    public Chauffeur getDefautChauffeur() {
        fireOnPreRead(PROPERTY_DEFAUT_CHAUFFEUR, defautChauffeur);
        Chauffeur result = defautChauffeur;
        fireOnPostRead(PROPERTY_DEFAUT_CHAUFFEUR, defautChauffeur);
        return result;
    }

    /** Suivi de ce tour */
    public void setSuiviTour(SuiviTour suiviTour) {
        SuiviTour oldValue = this.suiviTour;
        fireOnPreWrite(PROPERTY_SUIVI_TOUR, oldValue, suiviTour);
        this.suiviTour = suiviTour;
        fireOnPostWrite(PROPERTY_SUIVI_TOUR, oldValue, suiviTour);
    }

    /** Suivi de ce tour */
    public SuiviTour getSuiviTour() {
        fireOnPreRead(PROPERTY_SUIVI_TOUR, suiviTour);
        SuiviTour result = suiviTour;
        fireOnPostRead(PROPERTY_SUIVI_TOUR, suiviTour);
        return result;
    }

    public List<TopiaEntity> getAggregate() throws TopiaException {
        // Nothing is added to tmp, so this method always returns an empty list.
        List<TopiaEntity> tmp = new ArrayList<TopiaEntity>();
        
        List<TopiaEntity> result = new ArrayList<TopiaEntity>();
        for (TopiaEntity entity : tmp) {
            result.add(entity);
            result.addAll(entity.getAggregate());
        }
        return result;
    }

    /**
     * The composite holds the steps and suiviTour, each followed by its own composite. camion and
     * defautChauffeur are referenced, not part of it.
     */
    public List<TopiaEntity> getComposite() throws TopiaException {
        List<TopiaEntity> tmp = new ArrayList<TopiaEntity>();
        if (getEtapes() != null) {
            tmp.addAll(getEtapes());
        }
        tmp.add(getSuiviTour());
        
        List<TopiaEntity> result = new ArrayList<TopiaEntity>();
        for (TopiaEntity entity : tmp) {
            // A tour without suiviTour adds a null entry to tmp, and that entry is skipped here.
            if (entity != null) {
                result.add(entity);
                result.addAll(entity.getComposite());
            }
        }
        return result;
    }

    /** {@inheritDoc} */
    @Override
    public String toString() {
        // etapes is left out, so printing a tour does not walk its steps.
        return new ToStringBuilder(this)
                .append("dateLivraison", dateLivraison)
                .append("numero", numero)
                .append("commentaire", commentaire)
                .append("dateChargementReel", dateChargementReel)
                .append("actif", actif)
                .append("dateChargementInitiale", dateChargementInitiale)
                .append("notificationRetourUsine", notificationRetourUsine)
                .append("camion", camion)
                .append("defautChauffeur", defautChauffeur)
                .append("suiviTour", suiviTour)
                .toString();
    }


} //TourAbstract
