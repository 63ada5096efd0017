/*
 * Binds the generic DAO to Queue and adds a lookup of the notifications queued under one cron;
 * CronDAOAbstract.delete runs a similar query before detaching them.
 */
package com.zalnevo.sandra.entities.notifier;

import com.zalnevo.sandra.SandraEntityEnum;

import java.util.List;

import org.melravel.topia.TopiaException;
import org.melravel.topia.persistence.TopiaDAOImpl;

/**
 * Data access for Queue.
 */
public abstract class QueueDAOAbstract<E extends Queue> extends TopiaDAOImpl<E> {

    @SuppressWarnings({"unchecked"})
    public Class<E> getEntityClass() {
        // The cast is unchecked because the class literal is Queue while E may be any subtype.
        return (Class<E>) Queue.class;
    }

    @Override
    public SandraEntityEnum getTopiaEntityEnum() {
        return SandraEntityEnum.Queue;
    }

    /**
     * The notifications waiting for the given cron.
     */
    public List<E> findAllByCron(Cron v) throws TopiaException {
        return findAllByProperty(Queue.PROPERTY_CRON, v);
    }

}
