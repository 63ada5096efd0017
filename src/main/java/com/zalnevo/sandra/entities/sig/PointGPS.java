package com.zalnevo.sandra.entities.sig;

import com.vividsolutions.jts.geom.Point;

import org.melravel.topia.persistence.TopiaEntity;

/**
 * A GPS position: the place of a Lieu, the entrance of a silo or one point of a trace.
 */
public interface PointGPS extends TopiaEntity {

    /**
     * Name under which the write and read events and the visitor report this property.
     */
    String PROPERTY_POINT = "point";

    /**
     * X is the longitude and Y the latitude.
     */
    void setPoint(Point point);

    Point getPoint();

}
