package com.zalnevo.sandra.entities;

/**
 * GPS state of an eleveur, as the eleveur search filters on it.
 */
public enum GPSStateEnum {

    /** No tomtomGPS point. */
    GPS_EMPTY,

    /** More than 3 pending GPS modifications: the point is locked. */
    GPS_LOCKED,

    /** A point is set and at most 3 modifications are pending. */
    GPS_OK;

    /**
     * Finds the state whose name matches the key, ignoring case.
     *
     * @param key the name of a state, such as "GPS_OK"
     * @return the state, or null if no state has that name
     */
    public static GPSStateEnum getGPSState(String key) {
        for (GPSStateEnum state : values()) {
            // equalsIgnoreCase is false for a null key, so null falls through and the method
            // returns null.
            if (state.name().equalsIgnoreCase(key)) {
                return state;
            }
        }
        return null;
    }

}
