package com.zalnevo.sandra.entities.notifier;

import com.zalnevo.sandra.SandraEntityEnum;

import org.melravel.topia.TopiaException;
import org.melravel.topia.persistence.TopiaDAOImpl;

/**
 * Data access for Event.
 */
public abstract class EventDAOAbstract<E extends Event> extends TopiaDAOImpl<E> {

    /**
     * Unchecked: E is always Event or a subtype, so the cast only relabels Event.class.
     */
    @SuppressWarnings({"unchecked"})
    public Class<E> getEntityClass() {
        return (Class<E>) Event.class;
    }

    @Override
    public SandraEntityEnum getTopiaEntityEnum() {
        // Ties this DAO to the Event entry of the entity enum.
        return SandraEntityEnum.Event;
    }

    /**
     * Events are keyed by type, so this is the event of that type or null.
     */
    public E findByType(String v) throws TopiaException {
        return findByProperty(Event.PROPERTY_TYPE, v);
    }

}
