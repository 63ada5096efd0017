/*
 * Declares the persisted properties of a SuiviUsine as name constants plus accessor pairs. These
 * cover two int order values, several Date values, an int chargePar, a SuiviLigneProduit
 * collection with add, remove, clear, size and lookup-by-id operations, and links to a CRUsine and
 * a Usine. An implementation must supply every method, including both capitalisations of the
 * cRUsine accessors and the read-only isActif.
 */
package com.zalnevo.sandra.entities.trace;

import com.zalnevo.sandra.entities.Usine;

import java.util.Collection;
import java.util.Date;

import org.melravel.topia.persistence.TopiaEntity;

/**
 * Permet de connaitre heure de début et heure de fin de chargement au niveau de
 * l'usine pour un tour donné
 */

public interface SuiviUsine extends TopiaEntity {

    /**
     * Each constant holds a property name as a string, spelled like its accessors, so a query by
     * property name can use the constant instead of a literal.
     */
    public static final String PROPERTY_CREATION_ORDRE = "creationOrdre";

    public static final String PROPERTY_NOUVELLE_ORDRE = "nouvelleOrdre";

    public static final String PROPERTY_DATE_ENTREE = "dateEntree";

    public static final String PROPERTY_DATE_SORTIE = "dateSortie";

    public static final String PROPERTY_TEMPS_CHARGEMENT = "tempsChargement";

    public static final String PROPERTY_HEURE_CHARGEMENT = "heureChargement";

    public static final String PROPERTY_CHARGE_PAR = "chargePar";

    public static final String PROPERTY_DATE_CHARGEMENT_PREVUE = "dateChargementPrevue";

    public static final String PROPERTY_SUIVI_LIGNE_PRODUIT = "suiviLigneProduit";

    public static final String PROPERTY_C_RUSINE = "cRUsine";

    public static final String PROPERTY_USINE = "usine";

    public void setCreationOrdre(int creationOrdre);

    public int getCreationOrdre();

    public void setNouvelleOrdre(int nouvelleOrdre);

    public int getNouvelleOrdre();

    public void setDateEntree(Date dateEntree);

    public Date getDateEntree();

    public void setDateSortie(Date dateSortie);

    public Date getDateSortie();

    public void setTempsChargement(Date tempsChargement);

    public Date getTempsChargement();

    public void setHeureChargement(Date heureChargement);

    public Date getHeureChargement();

    public void setChargePar(int chargePar);

    public int getChargePar();

    public void setDateChargementPrevue(Date dateChargementPrevue);

    public Date getDateChargementPrevue();

    /**
     * These collection operations take and return Collection rather than List, so this interface
     * promises no ordering.
     */
    public void addSuiviLigneProduit(
            SuiviLigneProduit suiviLigneProduit);

    public void addAllSuiviLigneProduit(
            Collection<SuiviLigneProduit> suiviLigneProduit);

    public void setSuiviLigneProduit(
            Collection<SuiviLigneProduit> suiviLigneProduit);

    public void removeSuiviLigneProduit(
            SuiviLigneProduit suiviLigneProduit);

    public void clearSuiviLigneProduit();

    public Collection<SuiviLigneProduit> getSuiviLigneProduit();

    public SuiviLigneProduit getSuiviLigneProduitByTopiaId(String topiaId);

    public int sizeSuiviLigneProduit();

    public boolean isSuiviLigneProduitEmpty();

    public void setcRUsine(CRUsine cRUsine);

    public CRUsine getcRUsine();

    public void setUsine(Usine usine);

    public Usine getUsine();

    /**
     * A second accessor pair for the CRUsine type, whose names differ from getcRUsine and
     * setcRUsine only in capitalisation. The interface alone does not say whether the two pairs
     * share one field.
     */
    public CRUsine getCRUsine();

    public void setCRUsine(CRUsine cRUsine);

    /**
     * Only a getter is declared for actif; no PROPERTY constant or setter for it appears here.
     */
    public boolean isActif();
}
