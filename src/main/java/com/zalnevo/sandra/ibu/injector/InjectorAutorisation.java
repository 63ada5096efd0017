/*
 * Turns one authorization row into security records in the manager's transaction. It finds or
 * creates the principal named by the row. When an expression is present, it then finds or creates
 * the authorization with that expression and action mask and attaches it to the principal. Only
 * the IbuAutorisation overload does work. The principal handled last stays readable through
 * getObject until clear resets it.
 */
package com.zalnevo.sandra.ibu.injector;

import com.zalnevo.sandra.ibu.csv.bean.Ibu;
import com.zalnevo.sandra.ibu.csv.bean.IbuAutorisation;
import com.zalnevo.sandra.ibu.manager.Injector;
import com.zalnevo.sandra.ibu.manager.ManagerInjector;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.melravel.topia.TopiaException;
import org.melravel.topia.TopiaSecurityDAOHelper;
import org.melravel.topia.taas.entities.TaasAuthorization;
import org.melravel.topia.taas.entities.TaasAuthorizationDAO;
import org.melravel.topia.taas.entities.TaasPrincipal;
import org.melravel.topia.taas.entities.TaasPrincipalDAO;

public class InjectorAutorisation implements Injector {

    final private Log log = LogFactory.getLog(InjectorAutorisation.class);
    
    protected TaasPrincipal principal;

    @Override
    public TaasPrincipal getObject() {
        return principal;
    }

    @Override
    public void clear() {
        principal = null;
    }

    /**
     * Rows typed only as Ibu are ignored. Java picks the working overload below only when the
     * argument's static type is IbuAutorisation.
     */
    @Override
    public void inject(ManagerInjector manager, Ibu ibu) throws TopiaException {
    }
    
    public void inject(ManagerInjector manager, IbuAutorisation autorisation) throws TopiaException {
        TaasPrincipalDAO principalDAO = TopiaSecurityDAOHelper.getTaasPrincipalDAO(manager.getTransaction());
        TaasAuthorizationDAO authorizationDAO = TopiaSecurityDAOHelper.getTaasAuthorizationDAO(manager.getTransaction());
       
        principal = principalDAO.findByName(autorisation.getPrincipal());
        if (principal == null) {
            principal = principalDAO.create();
            principal.setName(autorisation.getPrincipal());
            // A new principal gets an empty list so the contains check below has a list to read.
            principal.setAuthorizations(new ArrayList<TaasAuthorization>());
        }
        
        String expression = autorisation.getExpression();
        // With a null or empty expression the row only makes sure the principal exists.
        if (StringUtils.isNotEmpty(expression)) {
            // action bit flags: load = 1, create = 2, update = 4, delete = 8
            int actions = 0;
            // A flag counts only when it equals exactly 1. Example: load=1 and update=1 give 1 + 4
            // = 5, while a value such as 2 leaves that bit unset.
            if (autorisation.getCreate() == 1) {
                actions += 2;
            }
            if (autorisation.getLoad() == 1) {
                actions += 1;
            }
            if (autorisation.getUpdate() == 1) {
                actions += 4;
            }
            if (autorisation.getDelete() == 1) {
                actions += 8;
            }
    
            // Reuse is keyed on both expression and mask, so the same expression with other flags
            // yields a separate authorization. A row with every flag off still gets one with
            // actions 0.
            TaasAuthorization authorization = authorizationDAO.findByProperties("expression", expression, "actions", actions);
            if (authorization == null) {
                authorization = authorizationDAO.create();
                authorization.setExpression(expression);
                authorization.setActions(actions);
            }
            // The contains check keeps repeated rows from attaching the same authorization twice.
            if (!principal.getAuthorizations().contains(authorization)) {
                principal.addAuthorizations(authorization);
            }
        }
    }
}
