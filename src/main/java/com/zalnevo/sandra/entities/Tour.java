package com.zalnevo.sandra.entities;

import com.zalnevo.sandra.entities.trace.SuiviTour;

import java.util.Date;
import java.util.List;

import org.melravel.topia.persistence.TopiaEntity;

/**
 * Tour.
 */
public interface Tour extends TopiaEntity {

    /**
     * Each constant must equal the field name. The setters fire change events under it, and
     * finders query by these strings.
     */
    String PROPERTY_DATE_LIVRAISON = "dateLivraison";

    String PROPERTY_NUMERO = "numero";

    String PROPERTY_COMMENTAIRE = "commentaire";

    String PROPERTY_DATE_CHARGEMENT_REEL = "dateChargementReel";

    /**
     * Both isActif and getActif read this one property and fire their read events under it.
     */
    String PROPERTY_ACTIF = "actif";

    String PROPERTY_DATE_CHARGEMENT_INITIALE = "dateChargementInitiale";

    String PROPERTY_NOTIFICATION_RETOUR_USINE = "notificationRetourUsine";

    /**
     * The etapes list is the owning side of the tour–step link. Adding and removing through Tour
     * also updates each step's tour.
     */
    String PROPERTY_ETAPES = "etapes";

    String PROPERTY_CAMION = "camion";

    String PROPERTY_DEFAUT_CHAUFFEUR = "defautChauffeur";

    /**
     * suiviTour is part of the tour's composite, together with its steps.
     */
    String PROPERTY_SUIVI_TOUR = "suiviTour";

    /**
     * Modifie la valeur de la propriété date livraison.
     *
     * @param dateLivraison nouvelle valeur de la propriété date livraison
     */
    void setDateLivraison(Date dateLivraison);

    /**
     * Obtient la valeur de la propriété date livraison.
     *
     * @return valeur de la propriété date livraison
     */
    Date getDateLivraison();

    /**
     * Modifie la valeur de la propriété numéro de tour.
     *
     * @param numero nouvelle valeur de la propriété numéro de tour
     */
    void setNumero(int numero);

    /**
     * Obtient la valeur de la propriété numéro de tour.
     *
     * @return valeur de la propriété numéro de tour
     */
    int getNumero();

    /**
     * Modifie la valeur de la propriété commentaire.
     *
     * @param commentaire nouvelle valeur de la propriété commentaire
     */
    void setCommentaire(String commentaire);

    /**
     * Obtient la valeur de la propriété commentaire.
     *
     * @return valeur de la propriété commentaire
     */
    String getCommentaire();

    /**
     * Modifie la valeur de la propriété date de chargement effective.
     *
     * @param dateChargementReel nouvelle valeur de la propriété date de chargement effective
     */
    void setDateChargementReel(Date dateChargementReel);

    /**
     * Obtient la valeur de la propriété date de chargement effective.
     *
     * @return valeur de la propriété date de chargement effective
     */
    Date getDateChargementReel();

    /**
     * Modifie l'état actif du tour.
     *
     * @param actif nouvel état actif du tour
     */
    void setActif(boolean actif);

    /**
     * Indique si le tour est actif.
     *
     * @return état actif du tour
     */
    boolean isActif();

    /**
     * Indique si le tour est actif.
     *
     * @return état actif du tour
     * @see #isActif() 
     */
    boolean getActif();

    /**
     * Modifie la valeur de la propriété date de chargement prévue.
     *
     * @param dateChargementInitiale nouvelle valeur de la propriété date de chargement prévue
     */
    void setDateChargementInitiale(Date dateChargementInitiale);

    /**
     * Obtient la valeur de la propriété date de chargement prévue.
     *
     * @return valeur de la propriété date de chargement prévue
     */
    Date getDateChargementInitiale();

    /**
     * Modifie la valeur de la propriété notification retour usine.
     *
     * @param notificationRetourUsine nouvelle valeur de la propriété notification retour usine
     */
    void setNotificationRetourUsine(Date notificationRetourUsine);

    /**
     * Obtient la valeur de la propriété notification retour usine.
     *
     * @return valeur de la propriété notification retour usine
     */
    Date getNotificationRetourUsine();

    /**
     * Ajoute une étape au tour.
     *
     * @param etapes étape à ajouter
     */
    void addEtapes(Etape etapes);

    /**
     * Ajoute des étapes au tour.
     *
     * @param etapes étapes à ajouter
     */
    void addAllEtapes(List<Etape> etapes);

    /**
     * Modifie la valeur de la propriété étapes.
     *
     * @param etapes nouvelle valeur de la propriété étapes
     */
    void setEtapes(List<Etape> etapes);

    /**
     * Retire une étape du tour.
     *
     * @param etapes étape à retirer
     */
    void removeEtapes(Etape etapes);

    /**
     * Detaches every step from this tour and empties the list in place.
     */
    void clearEtapes();

    /**
     * Obtient la valeur de la propriété étapes.
     *
     * @return valeur de la propriété étapes
     */
    List<Etape> getEtapes();

    /**
     * Return etapes with topiaId equal to given topiaId
     * either return null if none match found.
     *
     * @param topiaId the topiaId to search
     * @return etapes with topiaId equal to given topiaId
     */
    Etape getEtapesByTopiaId(String topiaId);

    /**
     * Returns 0 when the list was never created, so callers need not check for null first.
     */
    int sizeEtapes();

    /**
     * Uses sizeEtapes, so an uncreated list counts as empty.
     */
    boolean isEtapesEmpty();

    /**
     * Modifie la valeur de la propriété camion.
     *
     * @param camion nouvelle valeur de la propriété camion
     */
    void setCamion(Camion camion);

    /**
     * Obtient la valeur de la propriété camion.
     *
     * @return valeur de la propriété camion
     */
    Camion getCamion();

    /**
     * Modifie le chauffeur utilisé par défaut pour ce tour.
     *
     * @param defautChauffeur nouveau chauffeur par défaut
     */
    void setDefautChauffeur(Chauffeur defautChauffeur);

    /**
     * Obtient le chauffeur utilisé par défaut pour ce tour.
     *
     * @return chauffeur par défaut du tour
     */
    Chauffeur getDefautChauffeur();

    /**
     * Modifie la valeur de la propriété suivi tour.
     *
     * @param suiviTour nouvelle valeur de la propriété suivi tour
     */
    void setSuiviTour(SuiviTour suiviTour);

    /**
     * Obtient la valeur de la propriété suivi tour.
     *
     * @return valeur de la propriété suivi tour
     */
    SuiviTour getSuiviTour();

    /**
     * Return the loading date of the tour.
     *
     * @return the loading date of the tour.
     */
    Date getDateChargement();

    /**
     * Set the loading date of the tour.
     *
     * @param date the loading date of the tour
     */
    void setDateChargement(Date date);

    /**
     * Tells whether the tour has a CR.
     * 
     * @return true if tour has cr
     */
    public boolean hasCRTour();
}
