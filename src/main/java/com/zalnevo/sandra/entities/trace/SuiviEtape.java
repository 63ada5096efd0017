package com.zalnevo.sandra.entities.trace;

import com.zalnevo.sandra.entities.Etape;

import org.melravel.topia.persistence.TopiaEntity;

/**
 * Follow-up of a stop, sent by the truck: the order the driver really took and the delivery
 * report.
 */
public interface SuiviEtape extends TopiaEntity {

    String PROPERTY_NOUVELLE_ORDRE = "nouvelleOrdre";

    String PROPERTY_ETAPE = "etape";

    String PROPERTY_C_RETAPE = "cREtape";

    void setNouvelleOrdre(int nouvelleOrdre);

    /**
     * Primitive, so 0 until set, which cannot be told apart from an order of 0.
     */
    int getNouvelleOrdre();

    /**
     * Setting this to null is how EtapeDAOAbstract.delete detaches a follow-up from a deleted
     * stop.
     */
    void setEtape(Etape etape);

    Etape getEtape();

    void setCREtape(CREtape cREtape);

    /**
     * May be null, and getComposite in the abstract class skips a null report.
     */
    CREtape getCREtape();

}
