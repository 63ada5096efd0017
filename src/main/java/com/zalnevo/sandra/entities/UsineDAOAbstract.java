package com.zalnevo.sandra.entities;

import com.zalnevo.sandra.SandraEntityEnum;

import org.melravel.topia.TopiaException;

/**
 * DAO for Usine entities, built on the Lieu DAO. The code is the natural id.
 */
public abstract class UsineDAOAbstract<E extends Usine> extends LieuDAOImpl<E> {

    @Override
    public Class<E> getEntityClass() {
        // Unchecked cast: the entity class is always Usine, whatever subtype E is bound to.
        return (Class<E>) Usine.class;
    }

    @Override
    public SandraEntityEnum getTopiaEntityEnum() {
        return SandraEntityEnum.Usine;
    }

    /**
     * The natural id is the code alone, so this looks up the same Usine as findByCode.
     */
    public E findByNaturalId(String code) throws TopiaException {
        return findByProperties(Usine.PROPERTY_CODE, code);
    }

    /**
     * Only the code is set on creation; the other fields start unset.
     */
    public E createByNaturalId(String code) throws TopiaException {
        return create(Usine.PROPERTY_CODE, code);
    }

    public E findByCode(String code) throws TopiaException {
        return findByProperty(Usine.PROPERTY_CODE, code);
    }

} //UsineDAOAbstract
