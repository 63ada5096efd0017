/*
 * Tests TransactionManager.manageTransaction in two ways: through service beans from the container
 * (admin, local(), the notifier), and directly on the nested Target through call(), which builds
 * an InvocationContext by hand so the test can see which TopiaContext the method received. The
 * Transaction options on Target's methods pick the branches: with a null context a default one
 * opens, commits and closes a context; commit = false leaves nothing committed; close = false
 * leaves the context open; an exception rolls back. stored() reports whether find() returns a
 * Societe with a code, and deleteSocietes removes every Societe starting with the test code and a
 * dash.
 */
package com.zalnevo.sandra.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zalnevo.sandra.SandraDAOHelper;
import com.zalnevo.sandra.entities.ChargementUsineConfig;
import com.zalnevo.sandra.entities.ChargementUsineConfigImpl;
import com.zalnevo.sandra.entities.Eleveur;
import com.zalnevo.sandra.entities.Societe;
import com.zalnevo.sandra.entities.SocieteImpl;
import com.zalnevo.sandra.entities.Usine;
import com.zalnevo.sandra.entities.UsineImpl;
import com.zalnevo.sandra.entities.notifier.Cron;
import com.zalnevo.sandra.entities.notifier.Event;
import com.zalnevo.sandra.entities.notifier.Queue;
import com.zalnevo.sandra.services.ejb3.Transaction;
import com.zalnevo.sandra.services.ejb3.TransactionManager;
import com.zalnevo.sandra.services.local.ServiceNotifierLocal;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Date;
import java.util.List;

import javax.interceptor.InvocationContext;

import org.junit.AfterClass;
import org.junit.Test;
import org.melravel.topia.TopiaContext;
import org.melravel.topia.TopiaException;

/**
 * The branches of the interceptor TransactionManager: through the beans in the host where they
 * show, and called directly on a bean of the test where the transaction must be seen.
 */
public class TransactionManagerIT extends ServiceWebTestSupport {

    /** A bean for the interceptor called directly: it keeps the context it is given. */
    public static class Target {

        /**
         * The context the last called method received. JUnit makes a new test instance for each
         * test, so it starts null in each one.
         */
        protected TopiaContext given;

        /**
         * Creates a Societe by its natural id in the context it is handed and records that
         * context, so a test can check whether it was committed and closed.
         */
        @Transaction
        public void save(TopiaContext transaction, String code) throws TopiaException {
            given = transaction;
            SandraDAOHelper.getSocieteDAO(transaction).createByNaturalId(code);
        }

        /**
         * Calls save as a plain Java call, which does not pass through the interceptor, so only
         * this method's commit = false applies.
         */
        @Transaction(commit = false)
        public void read(TopiaContext transaction, String code) throws TopiaException {
            save(transaction, code);
        }

        /**
         * Same plain inner call as read; here only close = false applies.
         */
        @Transaction(close = false)
        public void keep(TopiaContext transaction, String code) throws TopiaException {
            save(transaction, code);
        }

        @Transaction
        public void fail(TopiaContext transaction, String code) throws Exception {
            save(transaction, code);
            // Thrown after the Societe is made, so finding that Societe later would show the work
            // was not rolled back.
            throw new LogicException("error.test");
        }

        /**
         * The test expects this body never to run: a call through the interceptor returns the code
         * and leaves a closed context in given, which only the two-argument overload below
         * records.
         */
        @Transaction
        public String overload(String code) {
            throw new IllegalStateException("run through its overload");
        }

        public String overload(TopiaContext transaction, String code) {
            given = transaction;
            return code;
        }

        /**
         * Has no Transaction annotation, so when called with null it gets no context and given
         * stays null.
         */
        public void plain(TopiaContext transaction) {
            given = transaction;
        }
    }

    protected Target target = new Target();

    /** Calls the method of the target through the interceptor; a null argument is a context. */
    protected Object call(String name, Object... args) throws Exception {
        // Parameter types are inferred from the arguments: String for a String, TopiaContext for
        // anything else, including null. For example, call("save", null, "c") finds
        // save(TopiaContext, String).
        Class<?>[] types = new Class<?>[args.length];
        for (int i = 0; i < args.length; i++) {
            types[i] = args[i] instanceof String ? String.class : TopiaContext.class;
        }
        Method method = Target.class.getMethod(name, types);
        // The proxy answers getTarget, getMethod, getParameters, setParameters and proceed; any
        // other method of InvocationContext throws UnsupportedOperationException.
        InvocationContext context = (InvocationContext) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {InvocationContext.class}, (proxy, invoked, values) -> {
                    switch (invoked.getName()) {
                        case "getTarget":
                            return target;
                        case "getMethod":
                            return method;
                        case "getParameters":
                            return args;
                        case "setParameters":
                            // Copies the new values into the same args array that proceed passes
                            // on, so a context the manager puts in place of null reaches the
                            // method.
                            System.arraycopy((Object[]) values[0], 0, args, 0, args.length);
                            return null;
                        case "proceed":
                            try {
                                return method.invoke(target, args);
                            } catch (InvocationTargetException e) {
                                // Unwraps the reflective wrapper so the bean's own exception, such
                                // as LogicException, reaches the manager and then the test.
                                throw e.getCause();
                            }
                        default:
                            throw new UnsupportedOperationException(invoked.getName());
                    }
                });
        return new TransactionManager().manageTransaction(context);
    }

    protected static boolean stored(String societe) throws Exception {
        return !find(Societe.class, "code", societe).isEmpty();
    }

    /**
     * Counts the loading configs that have no factory, in a context of its own that is closed in
     * finally even when the query fails.
     */
    protected static int withoutUsine() throws Exception {
        TopiaContext transaction = begin();
        try {
            return transaction.findAll("FROM " + ChargementUsineConfig.class.getName() + " c WHERE c.usine IS NULL")
                    .size();
        } finally {
            transaction.closeContext();
        }
    }

    @AfterClass
    public static void deleteSocietes() throws Exception {
        TopiaContext transaction = begin();
        // Removes the Societes the tests created with codes such as code-1 and code-2, after all
        // tests of the class have run.
        for (Societe societe : like(transaction, Societe.class, "code", code + "-")) {
            SandraDAOHelper.getSocieteDAO(transaction).delete(societe);
        }
        transaction.commitTransaction();
        transaction.closeContext();
    }

    /** A null context: a transaction is opened, committed and closed. */
    @Test
    public void nullContext() throws Exception {
        call("save", null, code + "-1");
        // With a null context the manager opened one, handed it to save, and closed it afterwards;
        // the Societe was committed.
        assertTrue(target.given.isClosed());
        assertTrue(stored(code + "-1"));

        Societe societe = new SocieteImpl();
        societe.setCode(code + "-2");
        // The same branch reached through a container bean: a null context still ends with the
        // Societe committed.
        admin.saveSociete(null, societe);
        assertTrue(stored(code + "-2"));

        assertEquals("x", call("overload", "x"));
        assertTrue(target.given.isClosed());
        // The cast passes null as the one varargs element instead of as the whole array, so args
        // has length 1 and plain(TopiaContext) is found.
        call("plain", (Object) null);
        assertNull(target.given);
    }

    /**
     * The caller's context is used as it is, and left open and uncommitted: ServiceWeb hands it
     * to ServiceSchedule, whose search of dangerous breeders sees the caller's uncommitted breeder.
     */
    @Test
    public void callerContext() throws Exception {
        TopiaContext transaction = begin();
        Event event = SandraDAOHelper.getEventDAO(transaction).findByType("dangerousBreeder");
        // Records whether this test created the event, so finally deletes only an event it made.
        boolean eventMade = event == null;
        if (eventMade) {
            event = SandraDAOHelper.getEventDAO(transaction).create("type", "dangerousBreeder");
        }
        // The cron is tied to the event, so findAllByCron can find what sendFindDangerousBreeder
        // queues for it.
        Cron cron = SandraDAOHelper.getCronDAO(transaction).create("label", code, "expression", "0 0 3 * * ?",
                "enable", true, "event", event);
        // Commits the event and cron; the breeder made next stays uncommitted in this same
        // context.
        transaction.commitTransaction();
        try {
            Eleveur eleveur = SandraDAOHelper.getEleveurDAO(transaction).create();
            // Gives the new breeder an access with security level 2, in the uncommitted context
            // passed to the notifier below.
            SandraDAOHelper.getInfoAccessDAO(transaction).create("eleveur", eleveur, "niveauSecurite", 2);
            local().sendFindDangerousBreeder(transaction);
            assertFalse(transaction.isClosed());
            // find() does not see the breeder, so it was never committed; the queued entry below
            // still names it, so the search ran in the caller's context.
            assertTrue(find(Eleveur.class, "topiaId", eleveur.getTopiaId()).isEmpty());
            List<Queue> queued = SandraDAOHelper.getQueueDAO(transaction).findAllByCron(cron);
            // The third parameter of the first queued entry must contain the uncommitted breeder's
            // id.
            assertTrue(queued.get(0).getParameters().get(2).contains(eleveur.getTopiaId()));

            // With a caller's context the manager hands over that same context, leaves it open and
            // commits nothing.
            call("save", transaction, code + "-3");
            assertEquals(transaction, target.given);
            assertFalse(transaction.isClosed());
            assertFalse(stored(code + "-3"));
        } finally {
            // Rolling back discards the uncommitted breeder and the code-3 Societe; queue rows
            // found for the cron are then deleted, with the cron and any event this test made, and
            // committed.
            transaction.rollbackTransaction();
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
        // Checked again after the rollback: the Societe made through the caller's context was
        // never stored.
        assertFalse(stored(code + "-3"));
    }

    /** An exception: the transaction is rolled back, nothing is stored. */
    @Test
    public void exception() throws Exception {
        assertLogic("error.test", () -> call("fail", null, code + "-5"));
        // Even on an exception, the context the manager opened is closed.
        assertTrue(target.given.isClosed());
        assertFalse(stored(code + "-5"));

        // the config is made, then its factory is not found
        int before = withoutUsine();
        ChargementUsineConfig config = new ChargementUsineConfigImpl();
        Usine usine = new UsineImpl();
        // An id that no stored factory has, so the save fails after the config is made.
        usine.setTopiaId("wrong");
        config.setUsine(usine);
        assertLogic("error.service.factory.unfound", () -> admin.saveChargementUsineConfig(null, config));
        // The count of configs without a factory is unchanged, so the config made before the
        // failure was rolled back.
        assertEquals(before, withoutUsine());
    }

    /** close=false: the method takes the transaction over; ServiceNotifier.init has it closed. */
    @Test
    public void closeFalse() throws Exception {
        call("keep", null, code + "-6");
        // With close = false the context is committed but stays open, so the test must close it
        // itself.
        assertFalse(target.given.isClosed());
        assertTrue(stored(code + "-6"));
        target.given.closeContext();

        ((ServiceNotifierLocal) container.getJndiContext().lookup("java:global/sandra/ServiceNotifierImpl!"
                + ServiceNotifierLocal.class.getName())).init(null);
    }

    /** commit=false: nothing is committed; getToursCount is such a read. */
    @Test
    public void commitFalse() throws Exception {
        call("read", null, code + "-7");
        assertTrue(target.given.isClosed());
        // commit = false: the context is closed, yet the Societe was never committed.
        assertFalse(stored(code + "-7"));

        Date day = new Date();
        // A read through the admin bean with a null context, from today to today, counts no tour.
        assertEquals(0, admin.getToursCount(null, day, day, true, true, societeId, null, null, null));
    }
}
