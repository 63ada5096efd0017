package com.zalnevo.sandra.security;

import com.zalnevo.sandra.services.ServiceHelper;

import java.io.IOException;

import javax.ejb.EJBContext;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.melravel.topia.TopiaContext;
import org.melravel.topia.TopiaException;
import org.melravel.topia.TopiaSecurityDAOHelper;
import org.melravel.topia.taas.entities.TaasUser;

/**
 * Gives the signed-in user of the current EJB call, and the names of the principals of the
 * profiles.
 *
 */
public class SecurityHelper {

    /**
     * Logger
     */
    private static final Log log = LogFactory.getLog(SecurityHelper.class);

    /**
     * login standing for the caller when set (tests run outside a container)
     */
    static String callerLogin;

    /**
     * The caller's user: the TaasUser whose login is the name of the caller
     * principal of the EJB call. It is loaded with its principals and
     * authorizations in its own transaction, so it is detached.
     * 
     * @return the user, or null outside a bean or for an unknown login
     * @throws TopiaException
     */
    public static TaasUser getUser() throws TopiaException {
        // Once callerLogin is set, it is used for every call on every thread instead of the EJB
        // caller.
        String login = getCallerLogin();
        if (login == null) {
            return null;
        }
        TopiaContext transaction;
        try {
            // A transaction of its own is opened and is closed in finally even when the lookup
            // throws. The user is therefore detached from the caller's context.
            transaction = ServiceHelper.getRootContext().beginTransaction();
        } catch (IOException e) {
            throw new TopiaException("Can't open the root context", e);
        }
        try {
            return TopiaSecurityDAOHelper.getTaasUserDAO(transaction).findByLogin(login);
        } finally {
            transaction.closeContext();
        }
    }

    /**
     * @return the name of the caller principal, null if there is no EJB
     *         context
     */
    protected static String getCallerLogin() {
        if (callerLogin != null) {
            return callerLogin;
        }
        try {
            // Outside a bean the lookup fails with NamingException, or getCallerPrincipal throws
            // IllegalStateException. Both give null.
            EJBContext context = (EJBContext) new InitialContext().lookup("java:comp/EJBContext");
            return context.getCallerPrincipal().getName();
        } catch (NamingException | IllegalStateException e) {
            if (log.isDebugEnabled()) {
                log.debug("No caller: " + e.getMessage());
            }
            return null;
        }
    }

    /**
     * The name of the principal of a profile type, given to the users who
     * have a profile of that type: the simple name of the profile class in
     * lower case, taken from the topiaId ("com.zalnevo.sandra.entities.Societe#..."
     * gives "societe").
     * 
     * @param topiaIdProfil topiaId of the profile entity
     * @return the principal name
     */
    public static String getProfilName(String topiaIdProfil) {
        // A topiaId without '#' makes substring throw. A class without a package, as in "Usine#1",
        // gives "usine", because lastIndexOf returns -1 and the name starts at 0.
        String klass = topiaIdProfil.substring(0, topiaIdProfil.indexOf('#'));
        return klass.substring(klass.lastIndexOf('.') + 1).toLowerCase();
    }
}
