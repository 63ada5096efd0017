/*
 * Stand-in for the ToPIA framework interface of the same name, which no registry serves.
 */
package org.melravel.topia.persistence;

import org.melravel.topia.TopiaException;

/**
 * Walks the properties of an entity.
 */
public interface EntityVisitor {

    void start(TopiaEntity entity) throws TopiaException;

    void visit(TopiaEntity entity, String propertyName, Class<?> type, Object value) throws TopiaException;

    void visit(TopiaEntity entity, String propertyName, Class<?> collectionType, Class<?> elementType,
            Object value) throws TopiaException;

    void end(TopiaEntity entity) throws TopiaException;
}
