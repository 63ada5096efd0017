package com.zalnevo.sandra.entities.sig;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.melravel.topia.TopiaException;
import org.melravel.topia.persistence.EntityVisitor;
import org.melravel.topia.persistence.TopiaEntity;
import org.melravel.topia.persistence.TopiaEntityAbstract;

/**
 * Persistent state of a GPS trace; accessors fire pre/post write events.
 */
public abstract class TraceGPSAbstract extends TopiaEntityAbstract implements TraceGPS {

    protected List<PointGPS> listePoints;

    private static final long serialVersionUID = 3370286409516931842L;

    /**
     * Visits the points between start and end.
     */
    public void accept(EntityVisitor visitor) throws TopiaException {
        visitor.start(this);
        visitor.visit(this, PROPERTY_LISTE_POINTS, List.class, PointGPS.class, listePoints);
        visitor.end(this);
    }

    @Override
    public void addListePoints(PointGPS listePoints) {
        // The list is created on the first add; the post-write index is the new size.
        fireOnPreWrite(PROPERTY_LISTE_POINTS, null, listePoints);
        // The pre-write event above fires before the list may exist, so its old value is always
        // null.
        if (this.listePoints == null) {
            this.listePoints = new ArrayList<PointGPS>();
        }
        this.listePoints.add(listePoints);
        // The index is the size after the add, so it counts from one: the first point gives 1 and
        // the third gives 3.
        fireOnPostWrite(PROPERTY_LISTE_POINTS, this.listePoints.size(), null, listePoints);
    }

    @Override
    public void clearListePoints() {
        // Clearing a null list is a no-op and fires no events; the list instance is kept.
        if (listePoints == null) {
            return;
        }
        // The copy is needed because the events would otherwise see the old value emptied by
        // clear().
        List<PointGPS> oldValue = new ArrayList<PointGPS>(listePoints);
        fireOnPreWrite(PROPERTY_LISTE_POINTS, oldValue, listePoints);
        // Clears in place and keeps the instance, so a list obtained from getListePoints empties
        // too.
        listePoints.clear();
        fireOnPostWrite(PROPERTY_LISTE_POINTS, oldValue, listePoints);
    }

    @Override
    public List<PointGPS> getListePoints() {
        // Returns the field itself, not a copy, and fires no read events.
        return listePoints;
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
        // The trace owns its points.
        List<TopiaEntity> tmp = new ArrayList<TopiaEntity>();
        // The list is null until the first add; it is skipped rather than dereferenced.
        if (getListePoints() != null) {
            tmp.addAll(getListePoints());
        }
        List<TopiaEntity> result = new ArrayList<TopiaEntity>();
        for (TopiaEntity entity : tmp) {
            if (entity != null) {
                result.add(entity);
                // Recurses into each point. A PointGPSAbstract has no composites, so each point
                // adds only itself.
                result.addAll(entity.getComposite());
            }
        }
        return result;
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this)
                .append(PROPERTY_LISTE_POINTS, listePoints)
                .toString();
    }

}
