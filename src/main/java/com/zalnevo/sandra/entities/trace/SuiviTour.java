package com.zalnevo.sandra.entities.trace;

import com.zalnevo.sandra.entities.Chauffeur;

import java.util.Date;
import java.util.List;

import org.melravel.topia.persistence.TopiaEntity;

/**
 * Follow-up of a tour, sent by the truck: status, driver, mileage, fuel, the follow-ups of its
 * stops and factories and the tour report.
 */
public interface SuiviTour extends TopiaEntity {

    /**
     * Keys shared by property events, visitor calls and DAO queries for a tour follow-up.
     */
    String PROPERTY_STATUS = "status";

    String PROPERTY_CHAUFFEUR_NOM_PRENOM = "chauffeurNomPrenom";

    String PROPERTY_DUREE = "duree";

    String PROPERTY_LITRES_GASOIL = "litresGasoil";

    String PROPERTY_KM_DEPART = "kmDepart";

    String PROPERTY_KM_ARRIVEE = "kmArrivee";

    String PROPERTY_ACTIF = "actif";

    String PROPERTY_SUIVI_ETAPES = "suiviEtapes";

    String PROPERTY_REEL = "reel";

    String PROPERTY_SUIVI_USINES = "suiviUsines";

    String PROPERTY_C_RTOUR = "cRTour";

    /**
     * 4 when the tour is partly delivered, -1 when it is finished.
     */
    void setStatus(int status);

    int getStatus();

    /**
     * Name of the driver as typed on the truck, when he is not the one affected to it.
     */
    void setChauffeurNomPrenom(String chauffeurNomPrenom);

    String getChauffeurNomPrenom();

    void setDuree(Date duree);

    Date getDuree();

    void setLitresGasoil(int litresGasoil);

    int getLitresGasoil();

    void setKmDepart(int kmDepart);

    int getKmDepart();

    /**
     * With kmDepart 120000 and kmArrivee 120350, getKmTotal gives 350; a lower arrival value gives
     * a negative total.
     */
    void setKmArrivee(int kmArrivee);

    int getKmArrivee();

    /**
     * @return the kilometres driven: kmArrivee minus kmDepart
     */
    int getKmTotal();

    void setActif(boolean actif);

    boolean isActif();

    /**
     * Returns the same value as isActif.
     */
    boolean getActif();

    void addSuiviEtapes(SuiviEtape suiviEtapes);

    void addAllSuiviEtapes(List<SuiviEtape> suiviEtapes);

    void setSuiviEtapes(List<SuiviEtape> suiviEtapes);

    void removeSuiviEtapes(SuiviEtape suiviEtapes);

    void clearSuiviEtapes();

    /**
     * May return null when no stop follow-up was ever added or set.
     */
    List<SuiviEtape> getSuiviEtapes();

    SuiviEtape getSuiviEtapesByTopiaId(String topiaId);

    int sizeSuiviEtapes();

    boolean isSuiviEtapesEmpty();

    /**
     * The driver who really drove the tour.
     */
    void setReel(Chauffeur reel);

    Chauffeur getReel();

    void addSuiviUsines(SuiviUsine suiviUsines);

    void addAllSuiviUsines(List<SuiviUsine> suiviUsines);

    void setSuiviUsines(List<SuiviUsine> suiviUsines);

    void removeSuiviUsines(SuiviUsine suiviUsines);

    void clearSuiviUsines();

    List<SuiviUsine> getSuiviUsines();

    SuiviUsine getSuiviUsinesByTopiaId(String topiaId);

    int sizeSuiviUsines();

    boolean isSuiviUsinesEmpty();

    void setcRTour(CRTour cRTour);

    /**
     * May be null; the report is part of the tour's composites when present.
     */
    CRTour getcRTour();

    /**
     * Second accessor pair for the same property with a different capitalization, alongside
     * getcRTour and setcRTour.
     */
    CRTour getCRTour();

    void setCRTour(CRTour cRTour);

}
