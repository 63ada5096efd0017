package com.zalnevo.sandra.entities;

/**
 * Kind of change of a tour, logged so that the truck's device can fetch the tours changed since
 * its last synchronisation.
 */
public enum TourTypeModif {

    /** The tour was created. */
    CREATE,

    /** The tour or one of its steps or product lines changed. */
    MODIF,

    /** The tour was deleted. */
    SUPPR

}
