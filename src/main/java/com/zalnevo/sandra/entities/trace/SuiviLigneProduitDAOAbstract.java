/*
 * Gives the persistence layer the entity class and entity enum of SuiviLigneProduit, and adds two
 * lookups on the ligneProduit property: one returns a single match, the other all matches.
 */
package com.zalnevo.sandra.entities.trace;

import com.zalnevo.sandra.SandraEntityEnum;
import com.zalnevo.sandra.entities.LigneProduit;

import java.util.List;

import org.melravel.topia.TopiaException;
import org.melravel.topia.persistence.TopiaDAOImpl;

/**
 * Data access for SuiviLigneProduit.
 */
public abstract class SuiviLigneProduitDAOAbstract<E extends SuiviLigneProduit> extends TopiaDAOImpl<E> {

    @SuppressWarnings({"unchecked"})
    public Class<E> getEntityClass() {
        // Unchecked cast: it returns SuiviLigneProduit.class even when E is a subtype.
        return (Class<E>) SuiviLigneProduit.class;
    }

    @Override
    public SandraEntityEnum getTopiaEntityEnum() {
        return SandraEntityEnum.SuiviLigneProduit;
    }

    /**
     * A line has one follow-up in practice, so this is it or null.
     */
    public E findByLigneProduit(LigneProduit v) throws TopiaException {
        return findByProperty(SuiviLigneProduit.PROPERTY_LIGNE_PRODUIT, v);
    }

    public List<E> findAllByLigneProduit(LigneProduit v) throws TopiaException {
        return findAllByProperty(SuiviLigneProduit.PROPERTY_LIGNE_PRODUIT, v);
    }

}
