/*
 * Stand-in for the ToPIA TaaS (security) type of the same name, which no registry serves.
 */
package org.melravel.topia.taas.entities;

import java.util.Collection;

import org.melravel.topia.persistence.TopiaEntity;

/**
 * A profile or role (name), holding authorizations.
 */
public interface TaasPrincipal extends TopiaEntity {

    String getName();

    void setName(String name);

    Collection<TaasAuthorization> getAuthorizations();

    void setAuthorizations(Collection<TaasAuthorization> authorizations);

    void addAuthorizations(TaasAuthorization authorization);

    void removeAuthorizations(TaasAuthorization authorization);
}
