/*
 * Typed DAO for Note: getEntityClass and getTopiaEntityEnum tell TopiaDAOImpl which entity to
 * query, and two finders look notes up by name and by eleveur.
 */
package com.zalnevo.sandra.entities;

import com.zalnevo.sandra.SandraEntityEnum;

import java.util.List;

import org.melravel.topia.TopiaException;
import org.melravel.topia.persistence.TopiaDAOImpl;

/**
 * An abstract DAO to use to implement the entity {@link Note}.
 */
public abstract class NoteDAOAbstract<E extends Note> extends TopiaDAOImpl<E> {

    @Override
    public Class<E> getEntityClass() {
        // Unchecked cast: the raw Note.class stands for every E.
        return (Class<E>) Note.class;
    }

    @Override
    public SandraEntityEnum getTopiaEntityEnum() {
        return SandraEntityEnum.Note;
    }

    public E findByNom(String nom) throws TopiaException {
        // Returns a single entity, relying on nom being unique in practice.
        return findByProperty(Note.PROPERTY_NOM, nom);
    }

    public List<E> findAllByEleveur(Eleveur eleveur) throws TopiaException {
        return findAllByProperty(Note.PROPERTY_ELEVEUR, eleveur);
    }

} //NoteDAOAbstract
