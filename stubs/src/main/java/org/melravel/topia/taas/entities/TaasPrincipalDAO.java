/*
 * Stand-in for the ToPIA TaaS (security) type of the same name, which no registry serves.
 */
package org.melravel.topia.taas.entities;

import org.melravel.topia.TopiaException;
import org.melravel.topia.persistence.TopiaDAOImpl;

public class TaasPrincipalDAO extends TopiaDAOImpl<TaasPrincipal> {

    public Class<TaasPrincipal> getEntityClass() {
        return TaasPrincipal.class;
    }

    public TaasEntityEnum getTopiaEntityEnum() {
        return TaasEntityEnum.TaasPrincipal;
    }

    public TaasPrincipal findByName(String name) throws TopiaException {
        return findByProperty("name", name);
    }
}
