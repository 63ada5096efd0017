package com.zalnevo.sandra.entities;

import com.zalnevo.sandra.entities.sig.PointGPS;

import org.melravel.topia.persistence.TopiaEntity;

/**
 * A place trucks drive to: an Eleveur or an Usine. It has no table of its own; each kind keeps
 * these columns in its own table.
 */
public interface Lieu extends TopiaEntity {

    /**
     * Name of the property {@code code}.
     */
    String PROPERTY_CODE = "code";

    /**
     * Name of the property {@code tomtomGPS}.
     */
    String PROPERTY_TOMTOM_GPS = "tomtomGPS";

    /**
     * Code of the place, as the IBU files give it.
     */
    void setCode(String code);

    /**
     * The code as set by setCode; Eleveur and Usine keep it in their own tables.
     */
    String getCode();

    /**
     * Position of the place sent to the TomTom devices; null while unknown.
     */
    void setTomtomGPS(PointGPS tomtomGPS);

    /**
     * Returns null while the position is unknown, so callers must check before sending it.
     */
    PointGPS getTomtomGPS();

    /**
     * @return the name shown for this place
     */
    String getNom();

}
