package com.zalnevo.sandra.entities.sig;

import java.util.List;

import org.melravel.topia.persistence.TopiaEntity;

/**
 * An ordered series of GPS points: the path a driver follows to reach a silo.
 */
public interface TraceGPS extends TopiaEntity {

    String PROPERTY_LISTE_POINTS = "listePoints";

    /**
     * Appends at the end of the path. The first call creates the list.
     */
    void addListePoints(PointGPS listePoints);

    /**
     * Does nothing when no point was ever added.
     */
    void clearListePoints();

    /**
     * The live list, in path order; may be null until a point is added.
     */
    List<PointGPS> getListePoints();

}
