/*
 * Tests ServiceWeb's labels, users and profiles, passwords and user indicators through the remote
 * sessions and data of ServiceWebTestSupport. newUser has the administrator save a company user.
 * It then reads that user's password from the welcome mail that GreenMail receives, using
 * password(), so the test can sign in as the new user. A forgotten password is requested through
 * an anonymous context, and the new password is read from the mail in the same way. Users and
 * labels made here carry the run's code, so the cleanup after the class removes them.
 */
package com.zalnevo.sandra.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalnevo.sandra.entities.Camion;
import com.zalnevo.sandra.entities.CamionImpl;
import com.zalnevo.sandra.entities.Label;
import com.zalnevo.sandra.entities.LabelImpl;
import com.zalnevo.sandra.entities.UserIndicateurs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.naming.Context;
import javax.naming.InitialContext;

import org.junit.Test;
import org.melravel.topia.TopiaContext;
import org.melravel.topia.TopiaSecurityDAOHelper;
import org.melravel.topia.taas.entities.TaasPrincipal;
import org.melravel.topia.taas.entities.TaasUser;
import org.melravel.topia.taas.entities.TaasUserImpl;

/**
 * ServiceWeb's labels and site texts, users and profiles, passwords and user indicators
 * (W23-W26), called remotely; the passwords come by mail.
 */
public class ServiceWebUserIT extends ServiceWebTestSupport {

    /** W23: labels are made, read, changed and deleted; the site texts are labels. */
    @Test
    public void labels() throws Exception {
        String id = admin.saveLabel(null, label("msg0", "Bienvenue " + code)).getTopiaId();
        String copyright = admin.saveLabel(null, label("copyright", "(c) " + code)).getTopiaId();
        assertEquals("Bienvenue " + code, societeUser.getMessageBienvenue(null));
        assertEquals("(c) " + code, societeUser.getCopyright(null));
        assertTrue(ids(societeUser.getLabels(null)).contains(id));
        // Paged read sorted on valeur, with room for up to 10000 labels.
        assertTrue(ids(societeUser.getLabels(null, 0, 10000, "valeur", 0)).contains(copyright));

        Label label = admin.getLabel(null, id);
        label.setValeur("Bonjour " + code);
        admin.saveLabel(null, label);
        assertEquals("Bonjour " + code, admin.getLabel(null, id).getValeur());
        // A new label reusing the id msg0 fails with the duplicate key.
        assertLogic("error.service.label.already.exists", () -> admin.saveLabel(null, label("msg0", "x")));

        admin.deleteLabel(null, id);
        admin.deleteLabel(null, copyright);
        assertLogic("error.service.label.unfound", () -> admin.getLabel(null, id));
        // Deleting an unknown id raises the same key as reading one.
        assertLogic("error.service.label.unfound", () -> admin.deleteLabel(null, "wrong"));
    }

    /**
     * W24: the administrator makes a user of the company, who signs in with the password of the
     * welcome mail; profiles are given and taken; the company's user sees the company's users only.
     */
    @Test
    public void users() throws Exception {
        String[] created = newUser("new");
        String id = created[0];
        String login = created[1];
        // Signing in with the mailed password shows that the welcome mail carries a working
        // password.
        ServiceWeb newUser = serviceWeb(login, created[2]);
        assertEquals(login, newUser.getUser().getLogin());
        // newUser linked the user to societeId, which makes the run's company his company.
        assertEquals(code, newUser.getUserSociete(null, newUser.getUser()).getCode());

        admin.addProfilUser(null, id, societeId);
        assertTrue(principals(admin.getUser(null, id)).contains("societe"));
        // The company profile gives him the three breeders E1 to E3 injected through IBU.
        assertEquals(3, newUser.getEleveurs(null).size());
        assertTrue(logins(admin.getUsersPrincipal(null, "societe")).contains(login));

        List<String> all = logins(admin.getAllUsers(null));
        assertTrue(all.containsAll(List.of(adminLogin, societeLogin, login)));
        // The company's user sees himself and the new user but not the administrator. The count
        // and the paged list must agree with this list's size.
        List<String> own = logins(societeUser.getAllUsers(null, false));
        assertTrue(own.containsAll(List.of(societeLogin, login)));
        assertFalse(own.contains(adminLogin));
        assertEquals(own.size(), societeUser.getUsersCount(null, false));
        assertEquals(own.size(), societeUser.getUsers(null, false, 0, 1000, "login", 0).size());
        assertEquals(login, admin.getSafeUser(null, id).getLogin());

        admin.deleteProfilUser(null, id, societeId);
        assertFalse(principals(admin.getUser(null, id)).contains("societe"));

        assertLogic("error.service.user.unfound", () -> admin.getUser(null, "wrong"));
        assertLogic("error.service.user.unfound", () -> admin.addProfilUser(null, "wrong", societeId));
        // The administrator has no company link, so asking for his company fails.
        assertLogic("error.service.societe.unfound", () -> admin.getUserSociete(null, admin.getUser()));
        TaasUser twin = new TaasUserImpl();
        twin.setLogin(login);
        twin.setEmail(login + "@localhost");
        // Saving a second user with the same login fails with the duplicate key.
        assertLogic("error.service.user.already.exists", () -> admin.saveUser(null, twin, true, false, "societe"));
    }

    /** W25: a user changes his password; a forgotten one is sent by mail. */
    @Test
    public void passwords() throws Exception {
        String[] created = newUser("pwd");
        String login = created[1];
        ServiceWeb user = serviceWeb(login, created[2]);
        // The current password must match before the change is accepted.
        assertLogic("error.service.user.unvalid.beforePassword", () -> user.passwdUser(null, "wrong", "x"));
        user.passwdUser(null, created[2], "Nouveau1");
        assertEquals(login, serviceWeb(login, "Nouveau1").getUser().getLogin());

        // asked by someone who can't sign in
        ServiceWeb anonymous = (ServiceWeb) anonymous().lookup("ServiceWebImpl/remote");
        anonymous.sendPasswdUser(null, login + "@localhost");
        // The new password is read after "est : " in the mail whose subject holds "Nouveau mot de
        // passe".
        String password = password(text(mail(login + "@localhost", "Nouveau mot de passe")), "est : ");
        assertEquals(login, serviceWeb(login, password).getUser().getLogin());
        assertLogic("error.service.user.unfound", () -> anonymous.sendPasswdUser(null, "wrong@localhost"));
    }

    /**
     * W26: indicators of the users, all for the administrator, the company's for its user; the
     * trucks' indicators through the filter of the Societe profile.
     */
    @Test
    public void userIndicateurs() throws Exception {
        // The administrator counts all users' indicators and the company's user only the
        // company's, so the first count must be larger.
        int all = admin.getUserIndicateursCount(null, false);
        int own = societeUser.getUserIndicateursCount(null, false);
        assertTrue(all > own);
        List<UserIndicateurs> page = societeUser.getUserIndicateurs(null, false, 0, 1000, "login", 0);
        assertEquals(own, page.size());
        List<String> logins = new ArrayList<String>();
        for (UserIndicateurs indicateurs : page) {
            logins.add(indicateurs.getTaasUser().getLogin());
        }
        assertTrue(logins.contains(societeLogin));
        assertFalse(logins.contains(adminLogin));
        // The company user's position in the login list gives his indicators, whose id must
        // resolve to him both through getUserIndicateurs and through getSafeUser.
        String id = page.get(logins.indexOf(societeLogin)).getTopiaId();
        assertEquals(societeLogin, admin.getUserIndicateurs(null, id).getTaasUser().getLogin());
        assertEquals(societeLogin, admin.getSafeUser(null, id).getLogin());
        // the page is sorted
        List<String> ascending = ids(admin.getUserIndicateurs(null, false, 0, all, "login", 0));
        Collections.reverse(ascending);
        assertEquals(ascending, ids(admin.getUserIndicateurs(null, false, 0, all, "login", 1)));

        // the trucks' users ("synchro" principal), all for the administrator, the company's for its user
        if (find(TaasPrincipal.class, "name", "synchro").isEmpty()) {
            // a new database has none yet: saveCamion looks it up
            TopiaContext transaction = begin();
            // The principal is created and committed in its own transaction before saveCamion
            // needs it.
            TopiaSecurityDAOHelper.getTaasPrincipalDAO(transaction).create("name", "synchro");
            transaction.commitTransaction();
            transaction.closeContext();
        }
        Camion camion = new CamionImpl();
        camion.setCode("K5");
        camion.setSociete(admin.getSociete(null, societeId));
        camion.setTransporteur(camion("K1").getTransporteur());
        // The truck is reloaded after saving to reach the user indicators that the save gave it.
        String truck = admin.getCamion(null, admin.saveCamion(null, camion).getTopiaId()).getUserIndicateurs().getTopiaId();
        List<String> camions = ids(admin.getAllUserIndicateurs(null));
        List<String> ownCamions = ids(societeUser.getAllUserIndicateurs(null));
        assertTrue(ownCamions.contains(truck));
        // The company's truck indicators must be a subset of the administrator's.
        assertTrue(camions.containsAll(ownCamions));
        assertLogic("error.service.user.unfound", () -> admin.getUserIndicateurs(null, "wrong"));
    }

    protected static Label label(String id, String valeur) {
        Label label = new LabelImpl();
        // The category is the run's code, so deleteData removes labels left behind by a failed
        // test.
        label.setCategorie(code);
        label.setId(id);
        label.setValeur(valeur);
        return label;
    }

    /**
     * A user of the company made by the administrator: its topiaId, login and the password of its
     * welcome mail.
     */
    protected static String[] newUser(String suffix) throws Exception {
        TaasUser user = new TaasUserImpl();
        String login = code + suffix;
        user.setLogin(login);
        user.setEmail(login + "@localhost");
        user.setEnabled(true);
        user.setLink(societeId);
        // The user is enabled and linked to the company before saving, and the password comes only
        // from the welcome mail.
        String id = admin.saveUser(null, user, true, false, "societe").getTopiaId();
        String password = password(text(mail(login + "@localhost", "Bienvenue sur Sandra")), "mot de passe est : ");
        return new String[] {id, login, password};
    }

    protected static String password(String text, String before) {
        // Pattern.quote makes the lead text literal. \w+ captures letters, digits and underscores
        // and stops at the first other character; on a miss, the assertion prints the whole mail
        // text.
        Matcher matcher = Pattern.compile(Pattern.quote(before) + "(\\w+)").matcher(text);
        assertTrue(text, matcher.find());
        return matcher.group(1);
    }

    protected static Context anonymous() throws Exception {
        Properties properties = new Properties();
        // The OpenEJB remote client factory is given no principal or credentials, only the host's
        // port and EJB path.
        properties.put(Context.INITIAL_CONTEXT_FACTORY, "org.apache.openejb.client.RemoteInitialContextFactory");
        properties.put(Context.PROVIDER_URL, "http://localhost:" + port + "/sandra/ejb");
        return new InitialContext(properties);
    }

    /**
     * Collects the names of the user's principals, such as "societe" after addProfilUser.
     */
    protected static List<String> principals(TaasUser user) {
        List<String> result = new ArrayList<String>();
        for (TaasPrincipal principal : user.getPrincipals()) {
            result.add(principal.getName());
        }
        return result;
    }

    /**
     * Collects the logins in the order the service returned them.
     */
    protected static List<String> logins(List<TaasUser> users) {
        List<String> result = new ArrayList<String>();
        for (TaasUser user : users) {
            result.add(user.getLogin());
        }
        return result;
    }
}
