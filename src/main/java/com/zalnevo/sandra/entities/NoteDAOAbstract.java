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
        return (Class<E>) (Class) Note.class;
    }

    @Override
    public SandraEntityEnum getTopiaEntityEnum() {
        return SandraEntityEnum.Note;
    }

    public E findByNom(String nom) throws TopiaException {
        E result = findByProperty(Note.PROPERTY_NOM, nom);
        return result;
    }

    public List<E> findAllByEleveur(Eleveur eleveur) throws TopiaException {
        List<E> result = findAllByProperty(Note.PROPERTY_ELEVEUR, eleveur);
        return result;
    }

} //NoteDAOAbstract
