package com.zalnevo.sandra.entities;

import com.zalnevo.sandra.SandraEntityEnum;

import org.melravel.topia.persistence.TopiaDAOImpl;

/**
 * An abstract DAO to use to implement the entity {@link ChargementUsineConfig}.
 */
public abstract class ChargementUsineConfigDAOAbstract<E extends ChargementUsineConfig> extends TopiaDAOImpl<E> {

    /**
     * Returns the interface, not ChargementUsineConfigImpl.
     */
    @SuppressWarnings("unchecked")
    public Class<E> getEntityClass() {
        // The raw ChargementUsineConfig.class is cast to Class<E> for the generic DAO.
        return (Class<E>) ChargementUsineConfig.class;
    }

    /**
     * Names the same entity as getEntityClass.
     */
    @Override
    public SandraEntityEnum getTopiaEntityEnum() {
        return SandraEntityEnum.ChargementUsineConfig;
    }

}
