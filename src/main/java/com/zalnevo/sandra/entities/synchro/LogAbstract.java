/*
 * Stores one tour's change record: the tour's topiaId as a plain string, the synchronisation
 * number and time of the change, and the kind of change. Each getter and setter wraps its field
 * access in pre- and post-read or write events that carry the old and new values. Because the tour
 * is held only by id, getComposite and getAggregate return empty lists. accept and toString read
 * the fields directly.
 */
package com.zalnevo.sandra.entities.synchro;

import com.zalnevo.sandra.entities.TourTypeModif;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.melravel.topia.TopiaException;
import org.melravel.topia.persistence.EntityVisitor;
import org.melravel.topia.persistence.TopiaEntity;
import org.melravel.topia.persistence.TopiaEntityAbstract;

/**
 * Persistent state of a tour change log; accessors fire pre/post read or write events.
 */
public abstract class LogAbstract extends TopiaEntityAbstract implements Log {

    /**
     * A string, not an entity reference, so the tour is matched by id;
     * LogDAOAbstract.findByTourTopiaID looks the log up by it.
     */
    protected String tourTopiaID;

    /**
     * A primitive long, so a log that was never given a number reads as 0 rather than null.
     */
    protected long synchroNumber;

    /**
     * Also primitive, and 0 until set.
     */
    protected long timeStamp;

    /**
     * An object reference, so unlike the two numbers it can be null until set.
     */
    protected TourTypeModif typeModif;

    private static final long serialVersionUID = 1187046523398910566L;

    /**
     * Visits each property in declaration order between start and end.
     */
    public void accept(EntityVisitor visitor) throws TopiaException {
        visitor.start(this);
        visitor.visit(this, PROPERTY_TOUR_TOPIA_ID, String.class, tourTopiaID);
        // Primitive properties pass long.class, not Long.class, as their type.
        visitor.visit(this, PROPERTY_SYNCHRO_NUMBER, long.class, synchroNumber);
        visitor.visit(this, PROPERTY_TIME_STAMP, long.class, timeStamp);
        visitor.visit(this, PROPERTY_TYPE_MODIF, TourTypeModif.class, typeModif);
        visitor.end(this);
    }

    @Override
    public void setTourTopiaID(String tourTopiaID) {
        String oldValue = this.tourTopiaID;
        fireOnPreWrite(PROPERTY_TOUR_TOPIA_ID, oldValue, tourTopiaID);
        this.tourTopiaID = tourTopiaID;
        fireOnPostWrite(PROPERTY_TOUR_TOPIA_ID, oldValue, tourTopiaID);
    }

    @Override
    public String getTourTopiaID() {
        fireOnPreRead(PROPERTY_TOUR_TOPIA_ID, tourTopiaID);
        String result = tourTopiaID;
        fireOnPostRead(PROPERTY_TOUR_TOPIA_ID, tourTopiaID);
        return result;
    }

    @Override
    public void setSynchroNumber(long synchroNumber) {
        long oldValue = this.synchroNumber;
        // The field changes only between the two write calls, so anything reading it during the
        // pre-write event still sees the old number.
        fireOnPreWrite(PROPERTY_SYNCHRO_NUMBER, oldValue, synchroNumber);
        this.synchroNumber = synchroNumber;
        fireOnPostWrite(PROPERTY_SYNCHRO_NUMBER, oldValue, synchroNumber);
    }

    @Override
    public long getSynchroNumber() {
        fireOnPreRead(PROPERTY_SYNCHRO_NUMBER, synchroNumber);
        long result = synchroNumber;
        fireOnPostRead(PROPERTY_SYNCHRO_NUMBER, synchroNumber);
        return result;
    }

    @Override
    public void setTimeStamp(long timeStamp) {
        long oldValue = this.timeStamp;
        fireOnPreWrite(PROPERTY_TIME_STAMP, oldValue, timeStamp);
        this.timeStamp = timeStamp;
        fireOnPostWrite(PROPERTY_TIME_STAMP, oldValue, timeStamp);
    }

    @Override
    public long getTimeStamp() {
        fireOnPreRead(PROPERTY_TIME_STAMP, timeStamp);
        long result = timeStamp;
        fireOnPostRead(PROPERTY_TIME_STAMP, timeStamp);
        return result;
    }

    @Override
    public void setTypeModif(TourTypeModif typeModif) {
        TourTypeModif oldValue = this.typeModif;
        fireOnPreWrite(PROPERTY_TYPE_MODIF, oldValue, typeModif);
        // Null is accepted and is passed to both write events like any other value.
        this.typeModif = typeModif;
        fireOnPostWrite(PROPERTY_TYPE_MODIF, oldValue, typeModif);
    }

    @Override
    public TourTypeModif getTypeModif() {
        fireOnPreRead(PROPERTY_TYPE_MODIF, typeModif);
        TourTypeModif result = typeModif;
        fireOnPostRead(PROPERTY_TYPE_MODIF, typeModif);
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
        // The tour is held by its topiaId, not referenced: always empty.
        List<TopiaEntity> tmp = new ArrayList<TopiaEntity>();
        List<TopiaEntity> result = new ArrayList<TopiaEntity>();
        for (TopiaEntity entity : tmp) {
            // With tmp empty the loop adds nothing; a null entry would be skipped before
            // recursing.
            if (entity != null) {
                result.add(entity);
                result.addAll(entity.getComposite());
            }
        }
        return result;
    }

    @Override
    public String toString() {
        // The numbers print as their decimal value, and typeModif prints through its own toString.
        return new ToStringBuilder(this)
                .append(PROPERTY_TOUR_TOPIA_ID, tourTopiaID)
                .append(PROPERTY_SYNCHRO_NUMBER, synchroNumber)
                .append(PROPERTY_TIME_STAMP, timeStamp)
                .append(PROPERTY_TYPE_MODIF, typeModif)
                .toString();
    }

}
