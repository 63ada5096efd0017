package com.zalnevo.sandra.entities;

import com.zalnevo.sandra.entities.trace.SuiviTour;

import java.util.Date;

/**
 * Concrete Tour entity. The loading date has no field of its own: it is kept in
 * dateChargementReel and dateChargementInitiale.
 */
public class TourImpl extends TourAbstract {

    private static final long serialVersionUID = 3546082345791288119L;

    /**
     * Returns the effective loading date.
     */
    @Override
    public Date getDateChargement() {
        return getDateChargementReel();
    }

    /**
     * Sets the effective loading date. The first date set is also kept as the planned one.
     */
    @Override
    public void setDateChargement(Date date) {
        // Only an unset planned date is filled. After setDateChargement(d1) then
        // setDateChargement(d2), the planned date is d1 and the real date is d2.
        if (getDateChargementInitiale() == null) {
            setDateChargementInitiale(date);
        }
        setDateChargementReel(date);
    }

    /**
     * True when the tour's suiviTour holds a CRTour.
     */
    @Override
    public boolean hasCRTour() {
        SuiviTour suivi = getSuiviTour();
        // A null suiviTour gives false.
        return suivi != null && suivi.getCRTour() != null;
    }

}
