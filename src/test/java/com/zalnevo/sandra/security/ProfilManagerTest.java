/*
 * Checks that ProfilManager's find, count, findWithBounds and findUnique narrow HQL results to the
 * profiles of the login held in the static SecurityHelper.callerLogin. createData stores two
 * sociétés, four camions and two users in one transaction and commits it. Each test sets the
 * caller and then queries through that same transaction. cleanUp clears the caller, deletes what
 * createData made and commits. Every row is keyed by the per-instance code, so runs can share the
 * database.
 */
package com.zalnevo.sandra.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zalnevo.sandra.SandraDAOHelper;
import com.zalnevo.sandra.entities.Camion;
import com.zalnevo.sandra.entities.CamionDAO;
import com.zalnevo.sandra.entities.Societe;
import com.zalnevo.sandra.services.LogicException;
import com.zalnevo.sandra.services.ServiceHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.melravel.topia.TopiaContext;
import org.melravel.topia.TopiaSecurityDAOHelper;
import org.melravel.topia.taas.entities.TaasAuthorization;
import org.melravel.topia.taas.entities.TaasPrincipal;
import org.melravel.topia.taas.entities.TaasUser;

/**
 * Queries narrowed to the current user's profiles, against the machine's PostgreSQL. The test
 * makes two sociétés with their camions (one coded 'GUI'), a user with a Societe profile on the
 * first one and a user without profile, and deletes them afterwards.
 */
public class ProfilManagerTest {

    /**
     * Prefix taken from System.nanoTime, so each test instance gets its own société codes, camion
     * codes and logins. cleanUp finds its rows again through it.
     */
    protected String code = "PM" + System.nanoTime();

    /**
     * Selects the camions of the sociétés whose code matches :prefix. Ordering by code gives the
     * stable row order that the findWithBounds assertions index into.
     */
    protected String camions = "SELECT camion FROM " + Camion.class.getName() + " camion"
            + " WHERE camion.societe.code LIKE :prefix ORDER BY camion.code";

    /**
     * Counts the same rows as the camions query, without ordering.
     */
    protected String count = "SELECT count(*) FROM " + Camion.class.getName() + " camion"
            + " WHERE camion.societe.code LIKE :prefix";

    /**
     * Opened and committed in createData, then used again by the test and by cleanUp, which
     * commits it once more and closes it.
     */
    protected TopiaContext transaction;

    protected Societe societeA;

    protected Societe societeB;

    @Before
    public void createData() throws Exception {
        transaction = ServiceHelper.getRootContext().beginTransaction();
        societeA = SandraDAOHelper.getSocieteDAO(transaction).createByNaturalId(code + "A");
        societeB = SandraDAOHelper.getSocieteDAO(transaction).createByNaturalId(code + "B");
        CamionDAO camionDAO = SandraDAOHelper.getCamionDAO(transaction);
        camionDAO.createByNaturalId(code + "K1", societeA);
        camionDAO.createByNaturalId(code + "K2", societeA);
        camionDAO.createByNaturalId("GUI", societeA);
        camionDAO.createByNaturalId(code + "K3", societeB);
        // The user's only profile is société A, so it should see A's camions and none of B's.
        createUser(code + "-societe", societeA.getTopiaId());
        createUser(code + "-admin", null);
        transaction.commitTransaction();
    }

    /**
     * Makes a user as ServiceWebImpl.saveUser and addProfilUser do: a personal principal holding
     * an authorization on the user itself and, if given, one (load) on the profile.
     */
    protected void createUser(String login, String topiaIdProfil) throws Exception {
        // The personal principal gets an authorization on the user's own topiaId, and one on the
        // profile topiaId when one is given. A null profile yields the user without profile used
        // by noProfil.
        TaasUser user = TopiaSecurityDAOHelper.getTaasUserDAO(transaction).create("login", login);
        TaasPrincipal principal = TopiaSecurityDAOHelper.getTaasPrincipalDAO(transaction).create("name", login);
        principal.addAuthorizations(TopiaSecurityDAOHelper.getTaasAuthorizationDAO(transaction).create(
                "expression", user.getTopiaId(), "actions", 4));
        if (topiaIdProfil != null) {
            principal.addAuthorizations(TopiaSecurityDAOHelper.getTaasAuthorizationDAO(transaction).create(
                    "expression", topiaIdProfil, "actions", 1));
        }
        user.addPrincipals(principal);
    }

    protected List<String> codes(List<Camion> list) {
        List<String> result = new ArrayList<String>();
        for (Camion camion : list) {
            result.add(camion.getCode());
        }
        return result;
    }

    @Test
    public void societeProfil() throws Exception {
        // The static caller login is read by ProfilManager. It must be set before each query and
        // is reset in cleanUp so later tests do not inherit it.
        SecurityHelper.callerLogin = code + "-societe";
        String prefix = code + "%";

        // Only K1 and K2 are expected. GUI, although it belongs to société A, and K3 of société B
        // must not come back for this caller.
        List<Camion> found = ProfilManager.find(transaction, Camion.class, camions, "prefix", prefix);
        assertEquals(Arrays.asList(code + "K1", code + "K2"), codes(found));
        assertEquals(2, ProfilManager.count(transaction, Camion.class, count, "prefix", prefix));
        // page of one row from the second one
        assertEquals(Arrays.asList(code + "K2"), codes(ProfilManager.findWithBounds(
                transaction, Camion.class, camions, 1, 1, "prefix", prefix)));
        // a query without WHERE gets one
        assertEquals(2, ProfilManager.count(transaction, Camion.class,
                "SELECT count(*) FROM " + Camion.class.getName() + " camion"));

        String byId = "SELECT camion FROM " + Camion.class.getName() + " camion WHERE camion.topiaId = :topiaId";
        // K3 belongs to société B, outside the caller's profile, so looking it up by topiaId must
        // fail as if it did not exist.
        Camion camionB = SandraDAOHelper.getCamionDAO(transaction).findByNaturalId(code + "K3", societeB);
        try {
            // When the narrowed query finds no row, findUnique is expected to throw a
            // LogicException whose message is the given key.
            ProfilManager.findUnique("error.service.camion.unfound", transaction, Camion.class,
                    byId, "topiaId", camionB.getTopiaId());
            fail("camion of another société found");
        } catch (LogicException e) {
            assertEquals("error.service.camion.unfound", e.getMessage());
        }
    }

    @Test
    public void noProfil() throws Exception {
        SecurityHelper.callerLogin = code + "-admin";
        String prefix = code + "%";

        // Without a profile nothing is narrowed. All four camions of the prefix come back, GUI
        // sorting first, then K1, K2 and K3.
        List<Camion> found = ProfilManager.find(transaction, Camion.class, camions, "prefix", prefix);
        assertEquals(4, found.size());
        assertTrue(codes(found).contains("GUI"));
        assertEquals(4, ProfilManager.count(transaction, Camion.class, count, "prefix", prefix));
        // Bounds 1 and 2 must return the rows at indices 1 and 2, that is subList(1, 3), so both
        // bounds are inclusive. With 1 and 1 the société caller above gets one row.
        assertEquals(codes(found.subList(1, 3)), codes(ProfilManager.findWithBounds(
                transaction, Camion.class, camions, 1, 2, "prefix", prefix)));
        try {
            // The bare code is never a topiaId, so this only checks the not-found path for a
            // caller without profile.
            ProfilManager.findUnique("error.service.camion.unfound", transaction, Camion.class,
                    "SELECT camion FROM " + Camion.class.getName() + " camion WHERE camion.topiaId = :topiaId",
                    "topiaId", code);
            fail("unknown camion found");
        } catch (LogicException e) {
            assertEquals("error.service.camion.unfound", e.getMessage());
        }
    }

    @Test
    public void unknownCaller() throws Exception {
        // No TaasUser has this login, so the caller has no principal at all and must see nothing.
        SecurityHelper.callerLogin = code + "-nobody";
        assertTrue(ProfilManager.find(transaction, Camion.class, camions, "prefix", code + "%").isEmpty());
        assertEquals(0, ProfilManager.count(transaction, Camion.class, count, "prefix", code + "%"));
    }

    @After
    public void cleanUp() throws Exception {
        SecurityHelper.callerLogin = null;
        for (String login : Arrays.asList(code + "-societe", code + "-admin")) {
            TaasUser user = TopiaSecurityDAOHelper.getTaasUserDAO(transaction).findByLogin(login);
            TaasPrincipal principal = TopiaSecurityDAOHelper.getTaasPrincipalDAO(transaction).findByName(login);
            // The authorizations are copied before the principal is deleted, so the loop below
            // does not read the collection of a deleted principal.
            List<TaasAuthorization> authorizations = new ArrayList<TaasAuthorization>(principal.getAuthorizations());
            TopiaSecurityDAOHelper.getTaasUserDAO(transaction).delete(user);
            TopiaSecurityDAOHelper.getTaasPrincipalDAO(transaction).delete(principal);
            for (TaasAuthorization authorization : authorizations) {
                TopiaSecurityDAOHelper.getTaasAuthorizationDAO(transaction).delete(authorization);
            }
        }
        for (Societe societe : Arrays.asList(societeA, societeB)) {
            // Camions reference their société, so they are deleted before it.
            for (Camion camion : SandraDAOHelper.getCamionDAO(transaction).findAllBySociete(societe)) {
                SandraDAOHelper.getCamionDAO(transaction).delete(camion);
            }
            SandraDAOHelper.getSocieteDAO(transaction).delete(societe);
        }
        transaction.commitTransaction();
        transaction.closeContext();
    }
}
