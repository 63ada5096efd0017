package com.zalnevo.sandra.entities;

import com.zalnevo.sandra.SandraEntityEnum;

import java.util.List;

import org.melravel.topia.TopiaException;
import org.melravel.topia.persistence.TopiaDAOImpl;

/**
 * An abstract DAO to use to implement the entity {@link Label}.
 */
public abstract class LabelDAOAbstract<E extends Label> extends TopiaDAOImpl<E> {

    /**
     * Every E shares Label.class; the cast is unchecked.
     */
    @Override
    public Class<E> getEntityClass() {
        return (Class<E>) Label.class;
    }

    @Override
    public SandraEntityEnum getTopiaEntityEnum() {
        return SandraEntityEnum.Label;
    }

    /**
     * The natural id is the pair (id, categorie); the same id may exist in several categories.
     */
    public E findByNaturalId(String id, String categorie) throws TopiaException {
        // The parameters come as (id, categorie), the reverse of the field order in Label.
        return findByProperties(Label.PROPERTY_ID, id, Label.PROPERTY_CATEGORIE, categorie);
    }

    public List<E> findAllByCategorie(String categorie) throws TopiaException {
        return findAllByProperty(Label.PROPERTY_CATEGORIE, categorie);
    }

    /**
     * Looks in every category and returns the first label with that id.
     */
    public E findById(String id) throws TopiaException {
        return findByProperty(Label.PROPERTY_ID, id);
    }

} //LabelDAOAbstract
