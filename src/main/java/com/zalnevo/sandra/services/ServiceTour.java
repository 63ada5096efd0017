/*
 * Declares a remote EJB contract, bound under "ServiceTourImpl/remote", that serves lookups of
 * Camion, Chauffeur, Label, Tour and LigneProduit data and a few writes. Each method may throw
 * TopiaException. Several lookups are scoped by a usineId. For two chauffeur lookups, a deprecated
 * overload that takes a usineId sits next to a form without it.
 */
package com.zalnevo.sandra.services;

import com.zalnevo.sandra.entities.Camion;
import com.zalnevo.sandra.entities.Chauffeur;
import com.zalnevo.sandra.entities.Label;
import com.zalnevo.sandra.entities.LigneProduit;
import com.zalnevo.sandra.entities.Tour;
import com.zalnevo.sandra.entities.TourTypeModif;

import java.util.Date;
import java.util.List;

import javax.ejb.Remote;

import org.jboss.ejb3.annotation.RemoteBinding;
import org.melravel.topia.TopiaException;

@Remote
@RemoteBinding(jndiBinding="ServiceTourImpl/remote")
public interface ServiceTour {

    public List<Camion> getAssociatedCamionForPrincipalCamion(String camionPrincipalId, String usineId)
            throws TopiaException;
    
    public Camion getPrincipalCamionWithCamionId(String camionId, String usineId)
            throws TopiaException;

    public List<Chauffeur> getChauffeursForCamion(String camionId, String usineId)
            throws TopiaException;
    
    /**
     * Deprecated. It differs from the overload below only by the extra usineId argument.
     */
    @Deprecated
    public Chauffeur getChauffeursWithId(String id, String usineId)
            throws TopiaException;
    public Chauffeur getChauffeursWithId(String id)
            throws TopiaException;

    /**
     * Deprecated. The overload below takes the same rfidChauffeur without a usineId.
     */
    @Deprecated
    public Chauffeur getChauffeursWithTrigramme(String rfidChauffeur, String usineId)
            throws TopiaException;
    public Chauffeur getChauffeursWithTrigramme(String rfidChauffeur)
            throws TopiaException;

    public List<Label> getLabelListForCategorie(String categorie)
            throws TopiaException;

    public void createLabel(Label label)
            throws TopiaException;

    /**
     * Returns tour identifiers as Strings rather than Tour entities.
     */
    public List<String> getTopiaIDTourForCamion(String camionCode, String usineId)
            throws TopiaException;

    /**
     * since is a boxed Long, so a caller can pass null. What null means is left to the
     * implementation.
     */
    public List<TourTypeModif> getModifiedTopiaIDTourForCamionSince(String camionCode, String usineId, Long since)
            throws TopiaException;

    public Tour getTourWhithId(String id)
            throws TopiaException;

    /**
     * Returns the LigneProduit list for the tour. clearInfoChargement below takes the same tour id
     * and returns nothing.
     */
    public List<LigneProduit> notifyInfoChargement(String tourId)
            throws TopiaException;

    public void clearInfoChargement(String tourId)
            throws TopiaException;

    /**
     * The departure date comes first and the arrival date last, with the ids and the int count in
     * between. Both are Date values, so swapping them compiles without error.
     */
    public void updateRetourUsine(Date dateDepartUsineRetour,
            String idTourRetour, String usineRetourId,
            int nbOperationUsineRetour, Date dateArriveeUsineRetour)
            throws TopiaException;
}
