package com.zalnevo.sandra.entities;

import com.zalnevo.sandra.SandraEntityEnum;

import org.melravel.topia.persistence.TopiaDAOImpl;

/**
 * An abstract DAO to use to implement the entity {@link InfoChargement}.
 */
public abstract class InfoChargementDAOAbstract<E extends InfoChargement> extends TopiaDAOImpl<E> {

    /**
     * Suppresses the unchecked cast below; every E maps to the one InfoChargement.class object.
     */
    @SuppressWarnings("unchecked")
    public Class<E> getEntityClass() {
        // The raw InfoChargement.class is cast to Class<E> for the generic DAO.
        return (Class<E>) InfoChargement.class;
    }

    @Override
    public SandraEntityEnum getTopiaEntityEnum() {
        return SandraEntityEnum.InfoChargement;
    }

}
