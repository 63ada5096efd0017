/*
 * Holds a Societe's one property, code, behind accessors that fire pre and post events around
 * every read and write. accept hands that value to an EntityVisitor between start and end,
 * getAggregate and getComposite report no related entities, and toString prints the code alone.
 */
package com.zalnevo.sandra.entities;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.melravel.topia.TopiaException;
import org.melravel.topia.persistence.EntityVisitor;
import org.melravel.topia.persistence.TopiaEntity;
import org.melravel.topia.persistence.TopiaEntityAbstract;

/**
 * Entity abstract implementation for Societe.
 */
public abstract class SocieteAbstract extends TopiaEntityAbstract implements Societe {

    /** Field for code property. */
    protected String code;

    private static final long serialVersionUID = 3906362715262445616L;

    @Override
    public void accept(EntityVisitor visitor) throws TopiaException {
        visitor.start(this);
        // The code is the only property, so the visitor gets start, one visit and end.
        visitor.visit(this, PROPERTY_CODE, String.class, code);
        visitor.end(this);
    }

    @Override
    public void setCode(String code) {
        // The old value is read first so both write events carry it; on a new company
        // setCode("S1") reports null as the old value.
        String oldValue = this.code;
        fireOnPreWrite(PROPERTY_CODE, oldValue, code);
        this.code = code;
        fireOnPostWrite(PROPERTY_CODE, oldValue, code);
    }

    @Override
    public String getCode() {
        // The value is read between a pre-read and a post-read event and the copy is returned.
        fireOnPreRead(PROPERTY_CODE, this.code);
        String result = this.code;
        fireOnPostRead(PROPERTY_CODE, this.code);
        return result;
    }

    /**
     * A Societe aggregates nothing, so the result is always empty.
     */
    @Override
    public List<TopiaEntity> getAggregate() throws TopiaException {
        // tmp is created empty and never filled, so the loop body never runs.
        List<TopiaEntity> tmp = new ArrayList<TopiaEntity>();
        List<TopiaEntity> result = new ArrayList<TopiaEntity>();
        for (TopiaEntity entity : tmp) {
            result.add(entity);
            result.addAll(entity.getAggregate());
        }
        return result;
    }

    /**
     * A Societe owns nothing, so the result is always empty.
     */
    @Override
    public List<TopiaEntity> getComposite() throws TopiaException {
        // Same shape as getAggregate: nothing is added to tmp, so the loop adds nothing.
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
        // A null code shows as <null> in ToStringBuilder's default style.
        return new ToStringBuilder(this)
                .append(PROPERTY_CODE, code)
                .toString();
    }

} //SocieteAbstract
