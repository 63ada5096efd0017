/*
 * Binds the generic DAO to Log and adds a lookup of a tour's log by the tour's topiaId string.
 */
package com.zalnevo.sandra.entities.synchro;

import com.zalnevo.sandra.SandraEntityEnum;

import org.melravel.topia.TopiaException;
import org.melravel.topia.persistence.TopiaDAOImpl;

/**
 * Data access for Log.
 */
public abstract class LogDAOAbstract<E extends Log> extends TopiaDAOImpl<E> {

    @SuppressWarnings({"unchecked"})
    public Class<E> getEntityClass() {
        // The cast is unchecked because the class literal is Log while E may be any subtype.
        return (Class<E>) Log.class;
    }

    @Override
    public SandraEntityEnum getTopiaEntityEnum() {
        return SandraEntityEnum.Log;
    }

    /**
     * The log of the given tour, or null.
     */
    public E findByTourTopiaID(String v) throws TopiaException {
        return findByProperty(Log.PROPERTY_TOUR_TOPIA_ID, v);
    }

}
