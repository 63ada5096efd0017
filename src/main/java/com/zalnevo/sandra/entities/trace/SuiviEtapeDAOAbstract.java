/*
 * Binds the generic TopiaDAOImpl to the stop follow-up entity and adds lookups by planned stop:
 * one that returns a single follow-up and one that returns every follow-up of the stop.
 */
package com.zalnevo.sandra.entities.trace;

import com.zalnevo.sandra.SandraEntityEnum;
import com.zalnevo.sandra.entities.Etape;

import java.util.List;

import org.melravel.topia.TopiaException;
import org.melravel.topia.persistence.TopiaDAOImpl;

/**
 * Data access for SuiviEtape.
 */
public abstract class SuiviEtapeDAOAbstract<E extends SuiviEtape> extends TopiaDAOImpl<E> {

    @SuppressWarnings({"unchecked"})
    public Class<E> getEntityClass() {
        return (Class<E>) SuiviEtape.class;
    }

    @Override
    public SandraEntityEnum getTopiaEntityEnum() {
        return SandraEntityEnum.SuiviEtape;
    }

    /**
     * A stop has one follow-up in practice, so this is it or null.
     */
    public E findByEtape(Etape v) throws TopiaException {
        return findByProperty(SuiviEtape.PROPERTY_ETAPE, v);
    }

    public List<E> findAllByEtape(Etape v) throws TopiaException {
        // Returns every matching follow-up, so it also shows whether a stop has more than one.
        return findAllByProperty(SuiviEtape.PROPERTY_ETAPE, v);
    }

}
