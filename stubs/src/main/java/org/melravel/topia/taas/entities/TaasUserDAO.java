/*
 * Stand-in for the ToPIA TaaS (security) type of the same name, which no registry serves.
 */
package org.melravel.topia.taas.entities;

import org.melravel.topia.TopiaException;
import org.melravel.topia.persistence.TopiaDAOImpl;

public class TaasUserDAO extends TopiaDAOImpl<TaasUser> {

    public Class<TaasUser> getEntityClass() {
        return TaasUser.class;
    }

    public TaasEntityEnum getTopiaEntityEnum() {
        return TaasEntityEnum.TaasUser;
    }

    public TaasUser findByLogin(String login) throws TopiaException {
        return findByProperty("login", login);
    }

    public TaasUser findByEmail(String email) throws TopiaException {
        return findByProperty("email", email);
    }
}
