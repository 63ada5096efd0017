/*
 * Stand-in for the ToPIA framework interface of the same name, which no registry serves.
 */
package org.melravel.topia;

import java.util.List;

import org.melravel.topia.persistence.TopiaDAO;
import org.melravel.topia.persistence.TopiaEntity;

/**
 * A root context only hands out transactions; a transaction wraps one Hibernate session.
 * Query arguments are alternating parameter names and values.
 */
public interface TopiaContext {

    TopiaContext beginTransaction() throws TopiaException;

    /** Commits and keeps the context usable: a new transaction begins on the same session. */
    void commitTransaction() throws TopiaException;

    void rollbackTransaction() throws TopiaException;

    void closeContext() throws TopiaException;

    boolean isClosed();

    List find(String hql, Object... nameValuePairs) throws TopiaException;

    /** Rows startIndex to endIndex, both included. */
    List find(String hql, Integer startIndex, Integer endIndex, Object... nameValuePairs) throws TopiaException;

    List findAll(String hql, Object... nameValuePairs) throws TopiaException;

    <E extends TopiaEntity> TopiaDAO<E> getDAO(Class<E> contract) throws TopiaException;
}
