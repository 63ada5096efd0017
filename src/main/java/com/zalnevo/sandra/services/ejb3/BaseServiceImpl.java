/*
 * Base class for the service beans: it runs their calls through the TransactionManager interceptor
 * and gives subclasses the current user's login, with a default when no user is available.
 */
package com.zalnevo.sandra.services.ejb3;

import com.zalnevo.sandra.security.SecurityHelper;

import javax.interceptor.Interceptors;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.melravel.topia.TopiaException;
import org.melravel.topia.taas.entities.TaasUser;

@Interceptors({ TransactionManager.class })
public class BaseServiceImpl {

    private static final Log log = LogFactory.getLog(BaseServiceImpl.class);

    protected String getUserLogin() throws TopiaException {

        // The default remains when SecurityHelper returns no user or the lookup throws. Any
        // Throwable is logged and swallowed, so a failed lookup ends in the default value.
        String login = "not found";

        try {

            try {
                TaasUser user = SecurityHelper.getUser();

                if (user != null) {
                    login = user.getLogin();
                }
            } catch (Throwable eee) {
                log.error("Failed to get login", eee);
            }

        } catch (Throwable e) {
            // ignored, the default login is returned
        }

        return login;
    }

}
