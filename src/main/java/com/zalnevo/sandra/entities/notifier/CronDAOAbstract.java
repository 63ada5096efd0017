package com.zalnevo.sandra.entities.notifier;

import com.zalnevo.sandra.SandraEntityEnum;

import java.util.List;

import org.melravel.topia.TopiaException;
import org.melravel.topia.persistence.TopiaDAOImpl;

/**
 * Data access for Cron.
 */
public abstract class CronDAOAbstract<E extends Cron> extends TopiaDAOImpl<E> {

    /**
     * Unchecked: E is always Cron or a subtype, so the cast only relabels Cron.class.
     */
    @SuppressWarnings({"unchecked"})
    public Class<E> getEntityClass() {
        return (Class<E>) Cron.class;
    }

    @Override
    public SandraEntityEnum getTopiaEntityEnum() {
        return SandraEntityEnum.Cron;
    }

    @Override
    public void delete(E entity) throws TopiaException {
        // detach the queued notifications that still reference this cron
        List<Queue> list = getContext().getDAO(Queue.class).findAllByProperties(Queue.PROPERTY_CRON, entity);
        for (Queue item : list) {
            // Each item's cron is checked again, so only items still pointing at this cron are
            // cleared.
            if (entity.equals(item.getCron())) {
                item.setCron(null);
            }
        }
        // Runs after the queue items are detached, so none still references the deleted cron.
        super.delete(entity);
    }

    /**
     * Labels are unique in practice, so this is the cron of that label or null.
     */
    public E findByLabel(String v) throws TopiaException {
        return findByProperty(Cron.PROPERTY_LABEL, v);
    }

    public List<E> findAllByEvent(Event v) throws TopiaException {
        return findAllByProperty(Cron.PROPERTY_EVENT, v);
    }

}
