package com.zalnevo.sandra.web.action.loading.model;

import com.zalnevo.sandra.entities.StatutEnum;

import java.util.Date;

/**
 * Modele d'un chargement a planifier.
 */
public class Chargement {

    /** Identifiant du camion sur lequel est charge le Chargement. */
    protected String camionId;

    /** Identifiant de la tour correspondant au chargement. */
    protected String tourId;

    /** Numero de la tour correspondant au chargement. */
    protected int tourNumero;

    /** Date de chargement. */
    protected Date startingDate;

    /** Delai de chargement */
    protected int delay;

    /** Statut du chargement. */
    protected StatutEnum statut;

    /** Date d'entree usine */
    protected Date dateEntreeUsine;

    /** Date de sortie usine */
    protected Date dateSortieUsine;

    /** Nombre de pixel pour une minute. */
    protected int nbPixelForMinute;

    /**
     * @return the camionId
     */
    public String getCamionId() {
        return camionId;
    }
    
    /**
     * @return the tourId
     */
    public String getTourId() {
        return tourId;
    }
    
    /**
     * @return the tourNumero
     */
    public int getTourNumero() {
        return tourNumero;
    }
    
    /**
     * @return the startingDate
     */
    public Date getStartingDate() {
        return startingDate;
    }
    
    /**
     * @return the startingDate as long
     */
    public long getStartingDateAsLong() {
        // Milliseconds since the epoch; throws NullPointerException when no starting date has been
        // set.
        return startingDate.getTime();
    }

    /**
     * @return the delay
     */
    public int getDelay() {
        return delay;
    }

    /**
     * @return the statut
     */
    public StatutEnum getStatut() {
        return statut;
    }

    /**
     * @param camionId the camionId to set
     */
    public void setCamionId(String camionId) {
        this.camionId = camionId;
    }
    
    /**
     * @param tourId the tourId to set
     */
    public void setTourId(String tourId) {
        this.tourId = tourId;
    }

    /**
     * @param tourNumero the tourNumero to set
     */
    public void setTourNumero(int tourNumero) {
        this.tourNumero = tourNumero;
    }

    /**
     * @param startingDate the startingDate to set
     */
    public void setStartingDate(Date startingDate) {
        this.startingDate = startingDate;
    }

    /**
     * @param delay the delay to set
     */
    public void setDelay(int delay) {
        this.delay = delay;
    }

    /**
     * @param statut the statut to set
     */
    public void setStatut(StatutEnum statut) {
        this.statut = statut;
    }

    /**
     * @return the nbPixelForMinute
     */
    public int getNbPixelForMinute() {
        return nbPixelForMinute;
    }

    /**
     * @param nbPixelForMinute the nbPixelForMinute to set
     */
    public void setNbPixelForMinute(int nbPixelForMinute) {
        this.nbPixelForMinute = nbPixelForMinute;
    }

    /**
     * @return the dateEntreeUsine
     */
    public Date getDateEntreeUsine() {
        // When no factory entry date is set, the starting date stands in, so this returns null
        // only when both dates are unset.
        if (dateEntreeUsine == null) {
            return startingDate;
        }
        return dateEntreeUsine;
    }
    
    /**
     * @return the dateEntreeUsine as long
     */
    public long getDateEntreeUsineAsLong() {
        // Goes through the getter so the starting-date fallback applies; throws
        // NullPointerException only when both dates are null.
        return getDateEntreeUsine().getTime();
    }

    /**
     * @param dateEntreeUsine the dateEntreeUsine to set
     */
    public void setDateEntreeUsine(Date dateEntreeUsine) {
        this.dateEntreeUsine = dateEntreeUsine;
    }

    /**
     * @return the dateSortieUsine
     */
    public Date getDateSortieUsine() {
        // Same fallback as the entry date: an unset exit date reads as the starting date, so entry
        // and exit can come out equal.
        if (dateSortieUsine == null) {
            return startingDate;
        }
        return dateSortieUsine;
    }
    
    /**
     * @return the dateSortieUsine as long
     */
    public long getDateSortieUsineAsLong() {
        // Goes through the getter for the fallback; throws NullPointerException when the exit date
        // and the starting date are both null.
        return getDateSortieUsine().getTime();
    }

    /**
     * @param dateSortieUsine the dateSortieUsine to set
     */
    public void setDateSortieUsine(Date dateSortieUsine) {
        this.dateSortieUsine = dateSortieUsine;
    }
}
