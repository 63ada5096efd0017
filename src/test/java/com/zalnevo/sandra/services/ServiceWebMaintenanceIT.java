/*
 * Puts the database into a broken or incomplete state directly, calls one maintenance method of
 * the service, then checks the repair only on this run's rows. duplicate() and unique() run native
 * SQL on the sandra schema and on pg_indexes, so they need PostgreSQL. silo() changes a security
 * level in its own committed transaction. Every helper and test opens a context with begin() and
 * closes it in a finally block, so a failed assertion does not leave a transaction holding a
 * table.
 */
package com.zalnevo.sandra.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zalnevo.sandra.SandraDAOHelper;
import com.zalnevo.sandra.entities.ActionSecurite;
import com.zalnevo.sandra.entities.Eleveur;
import com.zalnevo.sandra.entities.Etape;
import com.zalnevo.sandra.entities.InfoAccess;
import com.zalnevo.sandra.entities.Tour;
import com.zalnevo.sandra.entities.UserIndicateurs;
import com.zalnevo.sandra.entities.notifier.Cron;
import com.zalnevo.sandra.entities.notifier.Event;
import com.zalnevo.sandra.entities.notifier.Queue;
import com.zalnevo.sandra.entities.synchro.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.hibernate.Session;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.melravel.topia.TopiaContext;
import org.melravel.topia.TopiaSecurityDAOHelper;
import org.melravel.topia.framework.TopiaContextImpl;
import org.melravel.topia.taas.entities.TaasPrincipal;
import org.melravel.topia.taas.entities.TaasUser;

/**
 * The maintenance calls and scheduler triggers of ServiceWeb (W1-W8), called remotely by the
 * administrator with a null context, on the data of ServiceWebTestSupport. They work on the whole
 * database; the checks look at the test's rows. In name order: W5 gives every breeder the access
 * that W6 reads.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ServiceWebMaintenanceIT extends ServiceWebTestSupport {

    /**
     * Turns the unique index into a plain one of the same name, as in a base made before it, and
     * copies the row by insert (named values :copy and :id), which is then a duplicate.
     */
    protected static void duplicate(String index, String columns, String insert, String id) throws Exception {
        // The steps must run in this order: while the unique index exists, the insert of a copy
        // would be rejected.
        TopiaContext transaction = begin();
        try {
            Session session = ((TopiaContextImpl) transaction).getHibernate();
            session.createNativeQuery("DROP INDEX sandra." + index).executeUpdate();
            session.createNativeQuery("CREATE INDEX " + index + " ON sandra." + columns).executeUpdate();
            // The copy's id keeps the part of the original id up to '#' and appends the run's
            // code; an id without '#' makes indexOf return -1 and substring throw.
            session.createNativeQuery(insert).setParameter("copy", id.substring(0, id.indexOf('#')) + "#" + code)
                    .setParameter("id", id).executeUpdate();
            // Only a fully successful run commits; on an exception, finally closes the context
            // without committing.
            transaction.commitTransaction();
        } finally {
            transaction.closeContext();
        }
    }

    /**
     * Tells whether the named index is unique, from its definition text; getSingleResult throws
     * when no index has that name.
     */
    protected static boolean unique(String index) throws Exception {
        TopiaContext transaction = begin();
        try {
            Object definition = ((TopiaContextImpl) transaction).getHibernate().createNativeQuery(
                    "SELECT indexdef FROM pg_indexes WHERE indexname = :name").setParameter("name", index)
                    .getSingleResult();
            // pg_indexes stores the definition as a CREATE statement, so a unique index starts
            // with "CREATE UNIQUE INDEX".
            return String.valueOf(definition).startsWith("CREATE UNIQUE INDEX");
        } finally {
            transaction.closeContext();
        }
    }

    /** The first silo of the breeder, put at this security level. */
    protected static InfoAccess silo(String eleveurCode, int niveauSecurite) throws Exception {
        TopiaContext transaction = begin();
        try {
            // The breeder is loaded again in this context, so the silo taken from it is managed
            // here and the commit writes its new level.
            InfoAccess silo = SandraDAOHelper.getEleveurDAO(transaction).findByTopiaId(eleveur(eleveurCode).getTopiaId())
                    .getAccesSilos().iterator().next();
            silo.setNiveauSecurite(niveauSecurite);
            transaction.commitTransaction();
            return silo;
        } finally {
            transaction.closeContext();
        }
    }

    /** An IBU camion has its user and indicators, not linked: they are linked, with the principals. */
    @Test
    public void w01CreateMissingPrincipalsForCamions() throws Exception {
        // K3 starts with no indicators; the call creates its user with login code + "-K3" and
        // gives it two principals, "synchro" and its own login.
        assertNull(camion("K3").getUserIndicateurs());
        admin.createMissingPrincipalsForCamions(null);
        TaasUser user = camion("K3").getUserIndicateurs().getTaasUser();
        assertEquals(code + "-K3", user.getLogin());
        HashSet<String> names = new HashSet<String>();
        for (TaasPrincipal principal : user.getPrincipals()) {
            names.add(principal.getName());
        }
        assertEquals(new HashSet<String>(Arrays.asList("synchro", code + "-K3")), names);
    }

    @Test
    public void w02DeleteDuplicatedEtapes() throws Exception {
        Etape etape = find(Etape.class, "eleveur", eleveur("E3")).get(0);
        // The copy repeats the step's ordre, tour and eleveur, so E3 has two steps until the
        // repair deletes one and restores the unique index.
        duplicate("etape_key", "etape(ordre, tour, eleveur)", "INSERT INTO sandra.etape(topiaid, ordre, etat, tour, "
                + "eleveur) SELECT :copy, ordre, etat, tour, eleveur FROM sandra.etape WHERE topiaid = :id",
                etape.getTopiaId());
        assertEquals(2, find(Etape.class, "eleveur", eleveur("E3")).size());
        admin.deleteDuplicatedEtapesAndCreateUniqueIndex(null);
        assertEquals(1, find(Etape.class, "eleveur", eleveur("E3")).size());
        assertTrue(unique("etape_key"));
    }

    @Test
    public void w03DeleteDuplicatedTours() throws Exception {
        // HQL query that finds tour 2 of camion K1 of this run's company through the camion and
        // company links.
        String tourK1 = "FROM " + Tour.class.getName() + " t WHERE t.numero = 2 AND t.camion.code = 'K1'"
                + " AND t.camion.societe.code = :code";
        TopiaContext transaction = begin();
        String id = ((Tour) transaction.findAll(tourK1, "code", code).get(0)).getTopiaId();
        // no transaction of the test may hold the table while its index is dropped
        transaction.closeContext();
        duplicate("tour_key", "tour(dateLivraison, numero, camion)", "INSERT INTO sandra.tour(topiaid, "
                + "datelivraison, numero, actif, camion) SELECT :copy, datelivraison, numero, actif, camion "
                + "FROM sandra.tour WHERE topiaid = :id", id);
        // The repair may keep either the original tour or the copy.
        admin.deleteDuplicatedToursAndCreateUniqueIndex(null);
        transaction = begin();
        try {
            List<Tour> tours = transaction.findAll(tourK1, "code", code);
            assertEquals(1, tours.size());
            assertTrue(unique("tour_key"));
            Log log = SandraDAOHelper.getLogDAO(transaction).findByTourTopiaID(id);
            // When the copy survived, the original tour was deleted, so its log, if one exists, is
            // removed by hand.
            if (!tours.get(0).getTopiaId().equals(id) && log != null) {
                // the log of the deleted tour
                SandraDAOHelper.getLogDAO(transaction).delete(log);
                transaction.commitTransaction();
            }
        } finally {
            transaction.closeContext();
        }
    }

    /** A silo above level 1 gets one security action at its level, not a second one. */
    @Test
    public void w04CreateAllActionSecurityForEleveurs() throws Exception {
        InfoAccess silo = silo("E1", 2);
        // The second call must not add another action; the test proves the method skips silos that
        // already have one.
        admin.createAllActionSecurityForEleveurs(null);
        admin.createAllActionSecurityForEleveurs(null);
        List<ActionSecurite> actions = find(ActionSecurite.class, "infoAccess", silo);
        assertEquals(1, actions.size());
        assertEquals(2, actions.get(0).getNiveauSecurite());
        // The action is also linked to the breeder, so the breeder's set holds exactly the same
        // ids.
        assertEquals(ids(actions), ids(new ArrayList<ActionSecurite>(eleveur("E1").getActionSecurite())));
    }

    @Test
    public void w05CreateAndFillAccessEleveur() throws Exception {
        TopiaContext transaction = begin();
        Eleveur eleveur = SandraDAOHelper.getEleveurDAO(transaction).findByTopiaId(eleveur("E2").getTopiaId());
        String old = eleveur.getAccesEleveur().getTopiaId();
        // The old access record is listed in orphans because, once unlinked, it is no longer
        // reachable from the breeder.
        orphans.add(old);
        eleveur.setAccesEleveur(null);
        // The unlink is committed and the context closed before the call, so the service sees E2
        // without any access record.
        transaction.commitTransaction();
        transaction.closeContext();
        admin.createAndFillAccessEleveur(null);
        InfoAccess access = eleveur("E2").getAccesEleveur();
        assertNotEquals(old, access.getTopiaId());
        // The newly created access record starts at security level -1.
        assertEquals(-1, access.getNiveauSecurite());
    }

    @Test
    public void w06UpdateAllWorstSecurityLevel() throws Exception {
        silo("E3", 3);
        assertEquals(0, eleveur("E3").getNiveauSecurite());
        admin.updateAllWorstSecurityLevel(null);
        // After the call, E3's level has been raised to 3, the level just given to its silo.
        assertEquals(3, eleveur("E3").getNiveauSecurite());
    }

    /** Two silos of one breeder with one name: the second is deleted. */
    @Test
    public void w07FindAndDeleteDuplicateInfoAccess() throws Exception {
        TopiaContext transaction = begin();
        Eleveur eleveur = SandraDAOHelper.getEleveurDAO(transaction).findByTopiaId(eleveur("E3").getTopiaId());
        for (int i = 0; i < 2; i++) {
            // Two silos with the same name on one breeder are what the method treats as
            // duplicates.
            SandraDAOHelper.getInfoAccessDAO(transaction).create("nomAcces", code + "S", "eleveur", eleveur);
        }
        transaction.commitTransaction();
        transaction.closeContext();
        admin.findAndDeleteDuplicateInfoAccess(null);
        assertEquals(1, find(InfoAccess.class, "nomAcces", code + "S").size());
    }

    /**
     * The dangerous breeders are queued for a cron of the event; the indicators are reset by a
     * thread of the host.
     */
    @Test
    public void w08SchedulerTriggers() throws Exception {
        // A silo at level 2 makes E1 a breeder that the trigger reports.
        InfoAccess silo = silo("E1", 2);
        TopiaContext transaction = begin();
        Event event = SandraDAOHelper.getEventDAO(transaction).findByType("dangerousBreeder");
        // The event is created only when the base has none, and only then deleted in the cleanup.
        boolean eventMade = event == null;
        if (eventMade) {
            event = SandraDAOHelper.getEventDAO(transaction).create("type", "dangerousBreeder");
        }
        // The cron has a Quartz-style expression (03:00 every day), and the trigger queues the
        // work to it rather than running it.
        Cron cron = SandraDAOHelper.getCronDAO(transaction).create("label", code, "expression", "0 0 3 * * ?",
                "enable", true, "event", event);
        TaasUser user = TopiaSecurityDAOHelper.getTaasUserDAO(transaction).findByLogin(adminLogin);
        user.setNumberOfConnection(3);
        // Both counters are set above zero, so the reset can be seen.
        SandraDAOHelper.getUserIndicateursDAO(transaction).findByTaasUser(user).setNbMaj(5);
        // The commit leaves the context open; it is reused to read the queue after the call.
        transaction.commitTransaction();
        try {
            admin.sendFindDangerousBreeder(null);
            List<Queue> queued = SandraDAOHelper.getQueueDAO(transaction).findAllByCron(cron);
            assertEquals(1, queued.size());
            // The third queue parameter carries the ids of the dangerous breeders, including E1's.
            assertTrue(queued.get(0).getParameters().get(2).contains(silo.getEleveur().getTopiaId()));

            admin.sendStatNotification();
            admin.resetAllUserIndicateurs();
            // The reset runs in a thread, so the test polls up to 50 times at 200 ms intervals,
            // about 10 seconds, before the final checks.
            for (int i = 0; i < 50 && find(UserIndicateurs.class, "taasUser", user).get(0).getNbMaj() != 0; i++) {
                Thread.sleep(200);
            }
            assertEquals(0, find(UserIndicateurs.class, "taasUser", user).get(0).getNbMaj());
            assertEquals(0, find(TaasUser.class, "login", adminLogin).get(0).getNumberOfConnection());
        } finally {
            transaction.closeContext();
            transaction = begin();
            // The queued rows are deleted before the cron they point to, and the cron before its
            // event.
            for (Queue queue : SandraDAOHelper.getQueueDAO(transaction).findAllByCron(cron)) {
                SandraDAOHelper.getQueueDAO(transaction).delete(queue);
            }
            SandraDAOHelper.getCronDAO(transaction).delete(cron);
            if (eventMade) {
                SandraDAOHelper.getEventDAO(transaction).delete(event);
            }
            transaction.commitTransaction();
            transaction.closeContext();
        }
    }
}
