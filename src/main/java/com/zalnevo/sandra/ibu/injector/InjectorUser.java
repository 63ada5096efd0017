package com.zalnevo.sandra.ibu.injector;

import com.zalnevo.sandra.SandraHelper;
import com.zalnevo.sandra.ibu.csv.bean.Ibu;
import com.zalnevo.sandra.ibu.csv.bean.IbuUser;
import com.zalnevo.sandra.ibu.manager.Injector;
import com.zalnevo.sandra.ibu.manager.ManagerInjector;

import org.apache.commons.lang3.StringUtils;
import org.melravel.topia.TopiaException;
import org.melravel.topia.TopiaSecurityDAOHelper;
import org.melravel.topia.taas.TaasUtil;
import org.melravel.topia.taas.entities.TaasPrincipal;
import org.melravel.topia.taas.entities.TaasPrincipalDAO;
import org.melravel.topia.taas.entities.TaasUser;
import org.melravel.topia.taas.entities.TaasUserDAO;

/**
 * Injects one IbuUser row: finds or creates the enabled TaasUser by login (name), with its
 * personal principal named after the login, and gives it the row's principal.
 */
public class InjectorUser implements Injector {

    /**
     * Entity of the last inject, read through getObject and reset to null by clear.
     */
    protected TaasUser user;

    @Override
    public TaasUser getObject() {
        return user;
    }

    @Override
    public void clear() {
        user = null;
    }

    /**
     * This generic entry point does nothing, so callers must use the IbuUser overload.
     */
    @Override
    public void inject(ManagerInjector manager, Ibu ibu) throws TopiaException {
    }

    /**
     * Email and password are overwritten on every row, the password only when given (stored
     * hashed). A missing principal is created, as InjectorAutorisation does.
     */
    public void inject(ManagerInjector manager, IbuUser ibuUser) throws TopiaException {
        TaasUserDAO userDAO = TopiaSecurityDAOHelper.getTaasUserDAO(manager.getTransaction());
        TaasPrincipalDAO principalDAO = TopiaSecurityDAOHelper.getTaasPrincipalDAO(manager.getTransaction());

        String login = ibuUser.getName();
        // Lookup by login, so a login already present is updated instead of duplicated.
        user = userDAO.findByLogin(login);
        if (user == null) {
            user = userDAO.create();
            user.setLogin(login);
            // The personal principal is added only when the user is created here. An existing user
            // that lacks it does not get it from this step.
            addPrincipal(principalDAO, login);
        }
        user.setEmail(ibuUser.getEmail());
        // A null or empty password keeps the stored hash, so a row without a password never erases
        // one.
        if (StringUtils.isNotEmpty(ibuUser.getPasswd())) {
            user.setPassword(TaasUtil.hash(ibuUser.getPasswd()));
        }
        user.setEnabled(true);
        if (StringUtils.isNotEmpty(ibuUser.getPrincipal())) {
            addPrincipal(principalDAO, ibuUser.getPrincipal());
        }

        // application indicators of the user
        SandraHelper.createUserIndicateurIfDontExist(manager.getTransaction(), user);
    }

    /**
     * Works on the field user, so it must run after inject has set it. A principal missing under
     * this name is created. It is added to the user only when the user does not hold it yet, and a
     * null principal set counts as empty.
     */
    protected void addPrincipal(TaasPrincipalDAO principalDAO, String name) throws TopiaException {
        TaasPrincipal principal = principalDAO.findByName(name);
        if (principal == null) {
            principal = principalDAO.create();
            principal.setName(name);
        }
        if (user.getPrincipals() == null || !user.getPrincipals().contains(principal)) {
            user.addPrincipals(principal);
        }
    }
}
