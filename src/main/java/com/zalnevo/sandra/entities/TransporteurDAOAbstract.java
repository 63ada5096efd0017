package com.zalnevo.sandra.entities;

import com.zalnevo.sandra.SandraEntityEnum;

import org.melravel.topia.TopiaException;
import org.melravel.topia.persistence.TopiaDAOImpl;

/**
 * An abstract DAO to use to implement the entity {@link Transporteur}. The natural id is the code
 * alone; the IBU injector looks carriers up by code and societe with findByProperties.
 */
public abstract class TransporteurDAOAbstract<E extends Transporteur> extends TopiaDAOImpl<E> {

    @Override
    public Class<E> getEntityClass() {
        return (Class<E>) Transporteur.class;
    }

    @Override
    public SandraEntityEnum getTopiaEntityEnum() {
        return SandraEntityEnum.Transporteur;
    }

    public E createByNaturalId(String code) throws TopiaException {
        // Only code is passed to create; name and societe are not set here.
        return create(Transporteur.PROPERTY_CODE, code);
    }

    public E findByCode(String code) throws TopiaException {
        // Looks up by code alone, with no societe in the query.
        return findByProperty(Transporteur.PROPERTY_CODE, code);
    }

} //TransporteurDAOAbstract
