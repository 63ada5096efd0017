package com.zalnevo.sandra.entities;

import com.zalnevo.sandra.SandraEntityEnum;

import org.melravel.topia.TopiaException;
import org.melravel.topia.persistence.TopiaDAOImpl;

/**
 * An abstract DAO to use to implement the entity {@link Societe}. The code is the natural id, so
 * findByNaturalId and findByCode find the same row.
 */
public abstract class SocieteDAOAbstract<E extends Societe> extends TopiaDAOImpl<E> {

    @Override
    public Class<E> getEntityClass() {
        // The cast is unchecked: Societe.class is returned whatever narrower E is in use.
        return (Class<E>) Societe.class;
    }

    @Override
    public SandraEntityEnum getTopiaEntityEnum() {
        return SandraEntityEnum.Societe;
    }

    public E findByNaturalId(String code) throws TopiaException {
        // Queries with one name-value pair through findByProperties; for the same code it finds
        // what findByCode finds.
        return findByProperties(Societe.PROPERTY_CODE, code);
    }

    public E createByNaturalId(String code) throws TopiaException {
        // Creates a Societe with only code set, without first looking for an existing one with
        // that code.
        return create(Societe.PROPERTY_CODE, code);
    }

    public E findByCode(String code) throws TopiaException {
        return findByProperty(Societe.PROPERTY_CODE, code);
    }

} //SocieteDAOAbstract
