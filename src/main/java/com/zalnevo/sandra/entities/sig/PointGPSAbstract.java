/*
 * Wraps one JTS Point as an entity, firing pre- and post-read events in getPoint and pre- and
 * post-write events in setPoint. TraceGPSAbstract.getComposite lists these points and recurses
 * into each point's getComposite, which ends the recursion here with an empty list, as
 * getAggregate does. PointGPSDAOAbstract.delete clears the Lieu and InfoAccess links to a point
 * before removing it.
 */
package com.zalnevo.sandra.entities.sig;

import com.vividsolutions.jts.geom.Point;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.melravel.topia.TopiaException;
import org.melravel.topia.persistence.EntityVisitor;
import org.melravel.topia.persistence.TopiaEntity;
import org.melravel.topia.persistence.TopiaEntityAbstract;

/**
 * Persistent state of a GPS point; accessors fire pre/post read or write events.
 */
public abstract class PointGPSAbstract extends TopiaEntityAbstract implements PointGPS {

    protected Point point;

    private static final long serialVersionUID = 2754120904663710957L;

    /**
     * Visits the point between start and end.
     */
    public void accept(EntityVisitor visitor) throws TopiaException {
        visitor.start(this);
        // The point is passed as a JTS geometry value, not as an entity.
        visitor.visit(this, PROPERTY_POINT, Point.class, point);
        visitor.end(this);
    }

    @Override
    public void setPoint(Point point) {
        // The old value is the previous reference, not a copy, unlike the list setters of the
        // other entities.
        Point oldValue = this.point;
        fireOnPreWrite(PROPERTY_POINT, oldValue, point);
        // Null is accepted and leaves the entity without a position.
        this.point = point;
        fireOnPostWrite(PROPERTY_POINT, oldValue, point);
    }

    @Override
    public Point getPoint() {
        fireOnPreRead(PROPERTY_POINT, point);
        Point result = point;
        fireOnPostRead(PROPERTY_POINT, point);
        return result;
    }

    @Override
    public List<TopiaEntity> getAggregate() throws TopiaException {
        // No aggregate property: always empty.
        List<TopiaEntity> tmp = new ArrayList<TopiaEntity>();
        List<TopiaEntity> result = new ArrayList<TopiaEntity>();
        for (TopiaEntity entity : tmp) {
            result.add(entity);
            result.addAll(entity.getAggregate());
        }
        return result;
    }

    @Override
    public List<TopiaEntity> getComposite() throws TopiaException {
        // No entity property: always empty.
        List<TopiaEntity> tmp = new ArrayList<TopiaEntity>();
        List<TopiaEntity> result = new ArrayList<TopiaEntity>();
        for (TopiaEntity entity : tmp) {
            if (entity != null) {
                result.add(entity);
                result.addAll(entity.getComposite());
            }
        }
        return result;
    }

    @Override
    public String toString() {
        // Printed from the field directly, so no read events fire.
        return new ToStringBuilder(this)
                .append(PROPERTY_POINT, point)
                .toString();
    }

}
