/*
 * Provides data access for EleveursDoublons rows, with a findBy and a findAllBy lookup for each of
 * its four code properties, keyed by the property-name constants declared on EleveursDoublons. It
 * reports no usages, because no other entity is looked up as referencing these rows.
 */
package com.zalnevo.sandra.entities;

import com.zalnevo.sandra.SandraEntityEnum;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.melravel.topia.TopiaException;
import org.melravel.topia.persistence.TopiaDAOImpl;
import org.melravel.topia.persistence.TopiaEntity;

public abstract class EleveursDoublonsDAOAbstract<E extends EleveursDoublons> extends TopiaDAOImpl<E>  {

    /**
     * Unchecked cast: returns the EleveursDoublons interface class whatever E is bound to.
     */
    public Class<E> getEntityClass() {
        return (Class<E>)EleveursDoublons.class;
    }
    
    @Override
    public SandraEntityEnum getTopiaEntityEnum() {
        return SandraEntityEnum.EleveursDoublons;
    }


    public E findByCodeSocieteOld(String codeSocieteOld) throws TopiaException {
        return findByProperty(EleveursDoublons.PROPERTY_CODE_SOCIETE_OLD, codeSocieteOld);
    }

    public List<E> findAllByCodeSocieteOld(String codeSocieteOld) throws TopiaException {
        return findAllByProperty(EleveursDoublons.PROPERTY_CODE_SOCIETE_OLD, codeSocieteOld);
    }

    public E findByCodeEleveurOld(String codeEleveurOld) throws TopiaException {
        return findByProperty(EleveursDoublons.PROPERTY_CODE_ELEVEUR_OLD, codeEleveurOld);
    }

    public List<E> findAllByCodeEleveurOld(String codeEleveurOld) throws TopiaException {
        return findAllByProperty(EleveursDoublons.PROPERTY_CODE_ELEVEUR_OLD, codeEleveurOld);
    }

    public E findByCodeSocieteNew(String codeSocieteNew) throws TopiaException {
        return findByProperty(EleveursDoublons.PROPERTY_CODE_SOCIETE_NEW, codeSocieteNew);
    }

    public List<E> findAllByCodeSocieteNew(String codeSocieteNew) throws TopiaException {
        return findAllByProperty(EleveursDoublons.PROPERTY_CODE_SOCIETE_NEW, codeSocieteNew);
    }

    public E findByCodeEleveurNew(String codeEleveurNew) throws TopiaException {
        return findByProperty(EleveursDoublons.PROPERTY_CODE_ELEVEUR_NEW, codeEleveurNew);
    }

    public List<E> findAllByCodeEleveurNew(String codeEleveurNew) throws TopiaException {
        return findAllByProperty(EleveursDoublons.PROPERTY_CODE_ELEVEUR_NEW, codeEleveurNew);
    }

    /**
     * Always returns a new empty list, whatever class is asked for.
     */
    @Override
    public <U extends TopiaEntity> List<U> findUsages(Class<U> where,E e) throws TopiaException {
        return new ArrayList<U>();
    }

    /**
     * Always returns a new empty map, sized 0 because no key is ever added.
     */
    @Override
    public Map<Class<? extends TopiaEntity >, List<? extends TopiaEntity >> findAllUsages(E e) throws TopiaException {
        return new HashMap<Class<? extends TopiaEntity>, List<? extends TopiaEntity>>(0);
    }

    

}
