/*
 * Stand-in for the ToPIA framework class of the same name, which no registry serves.
 */
package org.melravel.topia;

import org.melravel.topia.taas.entities.TaasAuthorization;
import org.melravel.topia.taas.entities.TaasAuthorizationDAO;
import org.melravel.topia.taas.entities.TaasPrincipal;
import org.melravel.topia.taas.entities.TaasPrincipalDAO;
import org.melravel.topia.taas.entities.TaasUser;
import org.melravel.topia.taas.entities.TaasUserDAO;

public class TopiaSecurityDAOHelper {

    public static TaasUserDAO getTaasUserDAO(TopiaContext context) throws TopiaException {
        return (TaasUserDAO) context.getDAO(TaasUser.class);
    }

    public static TaasPrincipalDAO getTaasPrincipalDAO(TopiaContext context) throws TopiaException {
        return (TaasPrincipalDAO) context.getDAO(TaasPrincipal.class);
    }

    public static TaasAuthorizationDAO getTaasAuthorizationDAO(TopiaContext context) throws TopiaException {
        return (TaasAuthorizationDAO) context.getDAO(TaasAuthorization.class);
    }
}
