package com.zalnevo.sandra.entities;

/**
 * Connection a client used to synchronise, as sent by the client in an int code. Each type has
 * its own synchronisation counter in UserIndicateurs (nbSynchWifi, nbSynchGPRS).
 */
public enum TypeConnectionEnum {

    /**
     * These codes are compared with what clients send; a changed code no longer matches.
     */
    WIFI(0),

    GPRS(1);

    private final int code;

    TypeConnectionEnum(int code) {
        this.code = code;
    }

    /**
     * @param code the code sent by the client
     * @return the type with that code, or null for an unknown code
     */
    public static TypeConnectionEnum getTypeConnectionEnum(int code) {
        // Scans by code, not ordinal, so a code need not equal the constant's position.
        for (TypeConnectionEnum type : values()) {
            if (type.code == code) {
                return type;
            }
        }
        return null;
    }

}
