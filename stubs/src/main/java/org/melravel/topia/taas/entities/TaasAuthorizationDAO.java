/*
 * Stand-in for the ToPIA TaaS (security) type of the same name, which no registry serves.
 */
package org.melravel.topia.taas.entities;

import org.melravel.topia.persistence.TopiaDAOImpl;

public class TaasAuthorizationDAO extends TopiaDAOImpl<TaasAuthorization> {

    public Class<TaasAuthorization> getEntityClass() {
        return TaasAuthorization.class;
    }

    public TaasEntityEnum getTopiaEntityEnum() {
        return TaasEntityEnum.TaasAuthorization;
    }
}
