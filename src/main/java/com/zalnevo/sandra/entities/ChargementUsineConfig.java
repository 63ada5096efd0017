/*
 * Contract of the persisted loading-planning settings: five int properties and the linked Usine,
 * each with a setter and a getter.
 */
package com.zalnevo.sandra.entities;

import org.melravel.topia.persistence.TopiaEntity;

/**
 * Settings of the loading planning of one Usine.
 */
public interface ChargementUsineConfig extends TopiaEntity {

    /**
     * The PROPERTY_ constants hold the same property names that ChargementUsineConfigAbstract
     * passes to its events, its visitor and toString, so renaming one means changing both.
     */
    String PROPERTY_NOMBRE_HEURES = "nombreHeures";

    String PROPERTY_POSITION_HEURE_ACTUELLE = "positionHeureActuelle";

    String PROPERTY_TEMP_FIXE_PAR_TOURNEE = "tempFixeParTournee";

    String PROPERTY_TEMP_FIXE_PAR_LIGNE_PRODUIT = "tempFixeParLigneProduit";

    String PROPERTY_TEMP_VARIABLE_PAR_QUANTITE = "tempVariableParQuantite";

    /**
     * One config per usine; the services look it up by the usine's topiaId.
     */
    String PROPERTY_USINE = "usine";

    void setNombreHeures(int nombreHeures);

    int getNombreHeures();

    void setPositionHeureActuelle(int positionHeureActuelle);

    int getPositionHeureActuelle();

    void setTempFixeParTournee(int tempFixeParTournee);

    int getTempFixeParTournee();

    void setTempFixeParLigneProduit(int tempFixeParLigneProduit);

    int getTempFixeParLigneProduit();

    void setTempVariableParQuantite(int tempVariableParQuantite);

    int getTempVariableParQuantite();

    void setUsine(Usine usine);

    Usine getUsine();

}
