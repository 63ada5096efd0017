/*
 * Stand-in for the ToPIA framework interface of the same name, which no registry serves.
 */
package org.melravel.topia.persistence;

import java.util.List;
import java.util.Map;

import org.melravel.topia.TopiaException;

/**
 * Data access of one entity contract. Property arguments are alternating names and values.
 */
public interface TopiaDAO<E extends TopiaEntity> {

    Class<E> getEntityClass();

    TopiaEntityEnum getTopiaEntityEnum();

    E create(Object... propertyNameValuePairs) throws TopiaException;

    E create(E entity) throws TopiaException;

    E update(E entity) throws TopiaException;

    void delete(E entity) throws TopiaException;

    E findByTopiaId(String topiaId) throws TopiaException;

    List<E> findAll() throws TopiaException;

    E findByProperty(String propertyName, Object value) throws TopiaException;

    List<E> findAllByProperty(String propertyName, Object value) throws TopiaException;

    E findByProperties(String propertyName, Object value, Object... others) throws TopiaException;

    List<E> findAllByProperties(String propertyName, Object value, Object... others) throws TopiaException;

    boolean existByProperties(String propertyName, Object value, Object... others) throws TopiaException;

    E findContains(String collectionProperty, Object element) throws TopiaException;

    List<E> findAllContains(String collectionProperty, Object element) throws TopiaException;

    <U extends TopiaEntity> List<U> findUsages(Class<U> type, E entity) throws TopiaException;

    Map<Class<? extends TopiaEntity>, List<? extends TopiaEntity>> findAllUsages(E entity) throws TopiaException;
}
