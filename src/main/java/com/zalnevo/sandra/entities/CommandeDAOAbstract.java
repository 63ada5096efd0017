package com.zalnevo.sandra.entities;

import com.zalnevo.sandra.SandraEntityEnum;

import org.melravel.topia.TopiaException;
import org.melravel.topia.persistence.TopiaDAOImpl;

/**
 * An abstract DAO to use to implement the entity {@link Commande}. The numero is the natural id.
 */
public abstract class CommandeDAOAbstract<E extends Commande> extends TopiaDAOImpl<E> {

    @Override
    public Class<E> getEntityClass() {
        // Unchecked cast: the interface class stands for E.
        return (Class<E>) Commande.class;
    }

    @Override
    public SandraEntityEnum getTopiaEntityEnum() {
        return SandraEntityEnum.Commande;
    }

    /**
     * Filters on numero alone. createByNaturalId sets only numero, so the other fields keep their
     * defaults.
     */
    public E findByNaturalId(String numero) throws TopiaException {
        return findByProperties(Commande.PROPERTY_NUMERO, numero);
    }

    public E createByNaturalId(String numero) throws TopiaException {
        return create(Commande.PROPERTY_NUMERO, numero);
    }

} //CommandeDAOAbstract
