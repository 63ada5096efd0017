package com.zalnevo.sandra.entities;

/**
 * Values of InfoAccess.etat. A new InfoAccess holds 0, so it starts active.
 */
public final class InfoAccessEtat {

    /** In use. */
    public static final int INFOACCESS_ACTIF = 0;

    /** Deleted logically: the row stays, marked with this value. */
    public static final int INFOACCESS_SUPPR = 1;

    /** Locked: its GPS point is no longer replaced until it is unlocked. */
    public static final int INFOACCESS_VERROU = 2;

    /**
     * Private constructor: the class only holds constants and is never instantiated.
     */
    private InfoAccessEtat() {
    }

}
