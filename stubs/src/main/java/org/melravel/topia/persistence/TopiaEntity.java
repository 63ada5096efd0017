/*
 * Stand-in for the ToPIA framework interface of the same name, which no registry serves.
 */
package org.melravel.topia.persistence;

import java.io.Serializable;
import java.util.List;

import org.melravel.topia.TopiaException;

/**
 * A persistent entity, identified by its topiaId.
 */
public interface TopiaEntity extends Serializable {

    String getTopiaId();

    void setTopiaId(String topiaId);

    /** The entities this one aggregates, recursively. */
    List<TopiaEntity> getAggregate() throws TopiaException;

    /** The entities this one is composed of, recursively. */
    List<TopiaEntity> getComposite() throws TopiaException;

    void accept(EntityVisitor visitor) throws TopiaException;
}
