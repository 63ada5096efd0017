/*
 * Completes SuiviTourAbstract with the mileage difference and a second cRTour accessor pair that
 * delegates to the first pair.
 */
package com.zalnevo.sandra.entities.trace;

/**
 * Concrete entity; holds the members SuiviTourAbstract lacks.
 */
public class SuiviTourImpl extends SuiviTourAbstract {

    private static final long serialVersionUID = 4135577913502660198L;

    @Override
    public int getKmTotal() {
        // E.g. kmDepart 1200 and kmArrivee 1350 give 150.
        return getKmArrivee() - getKmDepart();
    }

    @Override
    public CRTour getCRTour() {
        return getcRTour();
    }

    @Override
    public void setCRTour(CRTour cRTour) {
        setcRTour(cRTour);
    }

}
