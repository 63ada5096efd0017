/*
 * A factory report with no property of its own beyond what TopiaEntityAbstract holds, so nothing
 * here reads or writes field values. accept calls only start and end, both graph walks return new
 * empty lists, and toString shows only the class and identity hash.
 */
package com.zalnevo.sandra.entities.trace;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.melravel.topia.TopiaException;
import org.melravel.topia.persistence.EntityVisitor;
import org.melravel.topia.persistence.TopiaEntity;
import org.melravel.topia.persistence.TopiaEntityAbstract;

/**
 * Persistent state of a factory report: only its topiaId.
 */
public abstract class CRUsineAbstract extends TopiaEntityAbstract implements CRUsine {

    private static final long serialVersionUID = 8871524039607731906L;

    /**
     * No property to visit: only start and end.
     */
    public void accept(EntityVisitor visitor) throws TopiaException {
        // The visitor still receives start and end, so code that pairs them sees this entity even
        // with no property calls in between.
        visitor.start(this);
        visitor.end(this);
    }

    @Override
    public List<TopiaEntity> getAggregate() throws TopiaException {
        // No aggregate property: always empty.
        List<TopiaEntity> tmp = new ArrayList<TopiaEntity>();
        // A fresh list is built on each call; the loop over the empty tmp never runs.
        List<TopiaEntity> result = new ArrayList<TopiaEntity>();
        for (TopiaEntity entity : tmp) {
            result.add(entity);
            result.addAll(entity.getAggregate());
        }
        return result;
    }

    @Override
    public List<TopiaEntity> getComposite() throws TopiaException {
        // No entity property: always empty.
        List<TopiaEntity> tmp = new ArrayList<TopiaEntity>();
        List<TopiaEntity> result = new ArrayList<TopiaEntity>();
        for (TopiaEntity entity : tmp) {
            if (entity != null) {
                result.add(entity);
                result.addAll(entity.getComposite());
            }
        }
        return result;
    }

    @Override
    public String toString() {
        // With nothing appended, the default style gives only the class name, the identity hash
        // and empty brackets.
        return new ToStringBuilder(this).toString();
    }

}
