/*
 * Generic DAO base for ActionSecurite entities, built on TopiaDAOImpl. It names the entity class
 * and enum constant, offers one single-result lookup and one list lookup per property, and finds
 * the Eleveur entities that reference a given action. Each lookup forwards to the inherited
 * findByProperty or findAllByProperty with the interface's property-name constant.
 */
package com.zalnevo.sandra.entities;

import com.zalnevo.sandra.SandraEntityEnum;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.melravel.topia.TopiaException;
import org.melravel.topia.persistence.TopiaDAOImpl;
import org.melravel.topia.persistence.TopiaEntity;

/**
 * ActionSecuriteDAOAbstract
 */
public abstract class ActionSecuriteDAOAbstract<E extends ActionSecurite> extends TopiaDAOImpl<E> {

    /**
     * ActionSecurite.class is a Class<ActionSecurite>, not a Class<E>, so the cast is unchecked.
     * Subclasses still report the interface type.
     */
    public Class<E> getEntityClass() {
        return (Class<E>) ActionSecurite.class;
    }

    @Override
    public SandraEntityEnum getTopiaEntityEnum() {
        // Ties this DAO to the ActionSecurite constant of SandraEntityEnum.
        return SandraEntityEnum.ActionSecurite;
    }

    /**
     * Single-result form: passes the value under the PROPERTY_TYPE name to findByProperty. Every
     * findBy/findAllBy pair below repeats this with its own constant and parameter type.
     */
    public E findByType(String v) throws TopiaException {
        return findByProperty(ActionSecurite.PROPERTY_TYPE, v);
    }

    public List<E> findAllByType(String v) throws TopiaException {
        return findAllByProperty(ActionSecurite.PROPERTY_TYPE, v);
    }

    public E findByUserCreation(String v) throws TopiaException {
        return findByProperty(ActionSecurite.PROPERTY_USER_CREATION, v);
    }

    public List<E> findAllByUserCreation(String v) throws TopiaException {
        return findAllByProperty(ActionSecurite.PROPERTY_USER_CREATION, v);
    }

    public E findByDateCreation(Date v) throws TopiaException {
        return findByProperty(ActionSecurite.PROPERTY_DATE_CREATION, v);
    }

    public List<E> findAllByDateCreation(Date v) throws TopiaException {
        return findAllByProperty(ActionSecurite.PROPERTY_DATE_CREATION, v);
    }

    public E findByDateAction(Date v) throws TopiaException {
        return findByProperty(ActionSecurite.PROPERTY_DATE_ACTION, v);
    }

    public List<E> findAllByDateAction(Date v) throws TopiaException {
        return findAllByProperty(ActionSecurite.PROPERTY_DATE_ACTION, v);
    }

    public E findByCommentaire(String v) throws TopiaException {
        return findByProperty(ActionSecurite.PROPERTY_COMMENTAIRE, v);
    }

    public List<E> findAllByCommentaire(String v) throws TopiaException {
        return findAllByProperty(ActionSecurite.PROPERTY_COMMENTAIRE, v);
    }

    /**
     * The int argument is autoboxed to an Integer before it reaches the property lookup.
     */
    public E findByNiveauSecurite(int v) throws TopiaException {
        return findByProperty(ActionSecurite.PROPERTY_NIVEAU_SECURITE, v);
    }

    public List<E> findAllByNiveauSecurite(int v) throws TopiaException {
        return findAllByProperty(ActionSecurite.PROPERTY_NIVEAU_SECURITE, v);
    }

    /**
     * The value passed is the Eleveur entity itself, so the lookup compares the association
     * against that entity.
     */
    public E findByEleveur(Eleveur v) throws TopiaException {
        return findByProperty(ActionSecurite.PROPERTY_ELEVEUR, v);
    }

    public List<E> findAllByEleveur(Eleveur v) throws TopiaException {
        return findAllByProperty(ActionSecurite.PROPERTY_ELEVEUR, v);
    }

    public E findByInfoAccess(InfoAccess v) throws TopiaException {
        return findByProperty(ActionSecurite.PROPERTY_INFO_ACCESS, v);
    }

    public List<E> findAllByInfoAccess(InfoAccess v) throws TopiaException {
        return findAllByProperty(ActionSecurite.PROPERTY_INFO_ACCESS, v);
    }

    @Override
    public <U extends TopiaEntity> List<U> findUsages(Class<U> type, E entity) throws TopiaException {
        List<?> result = new ArrayList<>();
        if (type == Eleveur.class) {
            EleveurDAO dao = (EleveurDAO)getContext().getDAO(Eleveur.class);
            List tmp = dao.findAllContainsActionSecurite(entity);
            result.addAll(tmp);
        }
        return (List<U>)result;
    }

    @Override
    public Map<Class<? extends TopiaEntity>, List<? extends TopiaEntity>> findAllUsages(E entity) throws TopiaException {
        // Capacity 1 fits the single usage type checked below. A type is put in the map only when
        // findUsages returned at least one entity, so an action with no usages gives an empty map.
        Map<Class<? extends TopiaEntity>, List<? extends TopiaEntity>> result = new HashMap<>(1);
        List<? extends TopiaEntity> list;
        list = findUsages(Eleveur.class, entity);
        if (!list.isEmpty()) {
            result.put(Eleveur.class, list);    
        }
        return result;
    }

} //ActionSecuriteDAOAbstract
