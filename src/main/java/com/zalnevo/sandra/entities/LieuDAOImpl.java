package com.zalnevo.sandra.entities;

import com.zalnevo.sandra.SandraEntityEnum;

import org.melravel.topia.persistence.TopiaDAOImpl;

/**
 * DAO over every Lieu, Eleveur and Usine alike; queries on Lieu reach both tables. The Eleveur and
 * Usine DAOs build on it and narrow the entity class.
 */
public class LieuDAOImpl<E extends Lieu> extends TopiaDAOImpl<E> {

    /**
     * Lieu.class rather than a concrete class, so queries here span the Eleveur and Usine tables.
     */
    @Override
    public Class<E> getEntityClass() {
        // Unchecked cast: the raw Lieu.class stands for every E.
        return (Class<E>) Lieu.class;
    }

    @Override
    public SandraEntityEnum getTopiaEntityEnum() {
        return SandraEntityEnum.Lieu;
    }

}
