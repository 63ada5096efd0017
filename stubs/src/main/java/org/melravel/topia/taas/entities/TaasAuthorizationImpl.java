/*
 * Stand-in for the ToPIA TaaS (security) type of the same name, which no registry serves.
 */
package org.melravel.topia.taas.entities;

import java.util.ArrayList;
import java.util.List;

import org.melravel.topia.persistence.EntityVisitor;
import org.melravel.topia.persistence.TopiaEntity;
import org.melravel.topia.persistence.TopiaEntityAbstract;

public class TaasAuthorizationImpl extends TopiaEntityAbstract implements TaasAuthorization {

    private static final long serialVersionUID = 1L;

    protected String expression;

    protected int actions;

    public String getExpression() {
        return expression;
    }

    public void setExpression(String expression) {
        this.expression = expression;
    }

    public int getActions() {
        return actions;
    }

    public void setActions(int actions) {
        this.actions = actions;
    }

    public List<TopiaEntity> getAggregate() {
        return new ArrayList<TopiaEntity>();
    }

    public List<TopiaEntity> getComposite() {
        return new ArrayList<TopiaEntity>();
    }

    /**
     * Empty in this stub, so the visitor never gets start, visit or end. Generated ToPIA entities
     * call start, then visit for each property, then end.
     */
    public void accept(EntityVisitor visitor) {
    }
}
