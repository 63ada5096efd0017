/*
 * Stand-in for the ToPIA TaaS (security) type of the same name, which no registry serves.
 */
package org.melravel.topia.taas.entities;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.melravel.topia.persistence.EntityVisitor;
import org.melravel.topia.persistence.TopiaEntity;
import org.melravel.topia.persistence.TopiaEntityAbstract;

public class TaasPrincipalImpl extends TopiaEntityAbstract implements TaasPrincipal {

    private static final long serialVersionUID = 1L;

    protected String name;

    protected Collection<TaasAuthorization> authorizations;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Collection<TaasAuthorization> getAuthorizations() {
        return authorizations;
    }

    public void setAuthorizations(Collection<TaasAuthorization> authorizations) {
        this.authorizations = authorizations;
    }

    public void addAuthorizations(TaasAuthorization authorization) {
        if (authorizations == null) {
            authorizations = new ArrayList<TaasAuthorization>();
        }
        authorizations.add(authorization);
    }

    public void removeAuthorizations(TaasAuthorization authorization) {
        if (authorizations != null) {
            authorizations.remove(authorization);
        }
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
