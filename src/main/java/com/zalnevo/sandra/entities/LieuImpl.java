package com.zalnevo.sandra.entities;

import com.zalnevo.sandra.entities.sig.PointGPS;

import org.melravel.topia.persistence.TopiaEntityAbstract;

/**
 * Holds the fields shared by Eleveur and Usine. getNom, accept, getAggregate and getComposite are
 * left to the subclasses.
 */
public abstract class LieuImpl extends TopiaEntityAbstract implements Lieu {

    /** Field for code property. */
    protected String code;

    /** Field for tomtomGPS property. */
    protected PointGPS tomtomGPS;

    /**
     * Changing this value makes previously serialized instances of these entities unreadable.
     */
    private static final long serialVersionUID = 5832061937410264218L;

    @Override
    public void setCode(String code) {
        // The old value is taken before any event fires, so the pre-write and post-write events
        // both report the same old and new pair.
        String oldValue = this.code;
        fireOnPreWrite(PROPERTY_CODE, oldValue, code);
        this.code = code;
        fireOnPostWrite(PROPERTY_CODE, oldValue, code);
    }

    @Override
    public String getCode() {
        fireOnPreRead(PROPERTY_CODE, this.code);
        // The returned value is the one read between the two events.
        String result = this.code;
        fireOnPostRead(PROPERTY_CODE, this.code);
        return result;
    }

    @Override
    public void setTomtomGPS(PointGPS tomtomGPS) {
        // Only the reference changes; the old point is not deleted here.
        PointGPS oldValue = this.tomtomGPS;
        fireOnPreWrite(PROPERTY_TOMTOM_GPS, oldValue, tomtomGPS);
        this.tomtomGPS = tomtomGPS;
        fireOnPostWrite(PROPERTY_TOMTOM_GPS, oldValue, tomtomGPS);
    }

    @Override
    public PointGPS getTomtomGPS() {
        fireOnPreRead(PROPERTY_TOMTOM_GPS, this.tomtomGPS);
        PointGPS result = this.tomtomGPS;
        fireOnPostRead(PROPERTY_TOMTOM_GPS, this.tomtomGPS);
        return result;
    }

}
