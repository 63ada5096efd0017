/*
 * Tests ServiceCommonImpl with a TopiaContext opened before each test and closed after it. An
 * override replaces getUser so that it returns the user field, letting each test pick the
 * signed-in user. The tests cover copying one named property between entities, reading a label by
 * category and id, the per-user sync and byte counters, and the mail for a changed breeder, caught
 * by a local GreenMail SMTP server.
 */
package com.zalnevo.sandra.services.ejb3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.zalnevo.sandra.SandraDAOHelper;
import com.zalnevo.sandra.entities.Eleveur;
import com.zalnevo.sandra.entities.EleveurImpl;
import com.zalnevo.sandra.entities.InfoAccess;
import com.zalnevo.sandra.entities.InfoAccessImpl;
import com.zalnevo.sandra.entities.Label;
import com.zalnevo.sandra.entities.TypeConnectionEnum;
import com.zalnevo.sandra.entities.UserIndicateurs;
import com.zalnevo.sandra.entities.notifier.Cron;
import com.zalnevo.sandra.entities.notifier.Event;
import com.zalnevo.sandra.services.ServiceHelper;

import java.util.Arrays;

import javax.mail.Address;
import javax.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.melravel.topia.TopiaContext;
import org.melravel.topia.TopiaSecurityDAOHelper;
import org.melravel.topia.persistence.TopiaId;
import org.melravel.topia.taas.entities.TaasUser;

/**
 * The bean class called directly, in a transaction closed without commit; the notification test
 * commits its cron (the notifier has its own transaction) and deletes it afterwards. The signed-in
 * user is the one the test sets.
 */
public class ServiceCommonImplTest {

    protected TopiaContext transaction;

    /**
     * Null until a test sets it; countersOfTheSignedInUser checks the null case first.
     */
    protected TaasUser user;

    /**
     * Anonymous subclass whose getUser ignores the transaction and returns the user field.
     */
    protected ServiceCommonImpl service = new ServiceCommonImpl() {
        @Override
        protected TaasUser getUser(TopiaContext transaction) {
            return user;
        }
    };

    @Before
    public void open() throws Exception {
        // Each test gets a fresh context; only the notification test commits through it.
        transaction = ServiceHelper.getRootContext().beginTransaction();
    }

    @After
    public void close() throws Exception {
        transaction.closeContext();
    }

    @Test
    public void copyEntityIfNecessaryCopiesTheNamedPropertyOnly() throws Exception {
        Eleveur eleveur = new EleveurImpl();
        eleveur.setRaisonSociale("GAEC Nouveau");
        eleveur.setVille("Vitré");
        Eleveur eleveurOld = new EleveurImpl();
        eleveurOld.setRaisonSociale("GAEC Ancien");
        eleveurOld.setVille("Rennes");

        // Only raisonSociale moves from eleveur into eleveurOld, and the method returns eleveurOld
        // itself; its ville stays Rennes.
        assertSame(eleveurOld, service.copyEntityIfNecessary(transaction, eleveur, eleveurOld, "raisonSociale"));
        assertEquals("GAEC Nouveau", eleveurOld.getRaisonSociale());
        assertEquals("Rennes", eleveurOld.getVille());

        InfoAccess infoAccessUpdate = new InfoAccessImpl();
        infoAccessUpdate.setNiveauSecurite(3);
        infoAccessUpdate.setCommentaireSecurite(null);
        InfoAccess infoAccess = new InfoAccessImpl();
        infoAccess.setCommentaireSecurite("chien");
        // A null source value is copied too, so commentaireSecurite goes from "chien" to null,
        // while niveauSecurite becomes 3.
        service.copyEntityIfNecessary(transaction, infoAccessUpdate, infoAccess, "niveauSecurite");
        service.copyEntityIfNecessary(transaction, infoAccessUpdate, infoAccess, "commentaireSecurite");
        assertEquals(3, infoAccess.getNiveauSecurite());
        assertNull(infoAccess.getCommentaireSecurite());
    }

    @Test
    public void getLabelReadsTheValueOfTheCategoryAndId() throws Exception {
        // nanoTime keeps the id unique, so a label left in the database by another run cannot
        // match.
        String id = "T" + System.nanoTime();
        SandraDAOHelper.getLabelDAO(transaction).create(Label.PROPERTY_CATEGORIE, "PGE",
                Label.PROPERTY_ID, id, Label.PROPERTY_VALEUR, "Purge totale");

        assertEquals("Purge totale", service.getLabel(transaction, "PGE", id));
        // Category and id must both match; a wrong value for either gives null.
        assertNull(service.getLabel(transaction, "OTHER", id));
        assertNull(service.getLabel(transaction, "PGE", id + "unknown"));
    }

    @Test
    public void countersOfTheSignedInUser() throws Exception {
        // user is still null here, so there are no counters to update and incSynch returns null.
        assertNull(service.incSynch(transaction, TypeConnectionEnum.WIFI, true, false));

        user = TopiaSecurityDAOHelper.getTaasUserDAO(transaction).create("login", "test" + System.nanoTime());
        // The result is the same object the DAO then finds for this user, with lastSynch set.
        UserIndicateurs indicateurs = service.incSynch(transaction, TypeConnectionEnum.GPRS, true, true);
        assertSame(indicateurs, SandraDAOHelper.getUserIndicateursDAO(transaction).findByTaasUser(user));
        assertNotNull(indicateurs.getLastSynch());
        assertSame(indicateurs, service.incSynch(transaction, TypeConnectionEnum.WIFI, false, true));
        // After a GPRS call, a WIFI call and a null-type call with differing flags, GPRS, WIFI and
        // auto are each at one, so the null type adds to neither connection counter.
        assertSame(indicateurs, service.incSynch(transaction, null, true, false));
        assertEquals(1, indicateurs.getNbSynchGPRS());
        assertEquals(1, indicateurs.getNbSynchWifi());
        assertEquals(1, indicateurs.getNbSynchAuto());

        // Byte counters add up, 100 then 20 giving 120, and the first call returns the counters
        // object it was given.
        assertSame(indicateurs, service.incNbOctetsSendGPRS(indicateurs, 100));
        service.incNbOctetsSendGPRS(indicateurs, 20);
        service.incNbOctetsReceivedGPRS(indicateurs, 7);
        service.incNbOctetsSendWifi(indicateurs, 5);
        service.incNbOctetsReceivedWifi(indicateurs, 6);
        service.incNbSynchKo(indicateurs, 2);
        assertEquals(120, indicateurs.getNbOctetsSendGPRS());
        assertEquals(7, indicateurs.getNbOctetsReceivedGPRS());
        assertEquals(5, indicateurs.getNbOctetsSendWifi());
        assertEquals(6, indicateurs.getNbOctetsReceivedWifi());
        assertEquals(2, indicateurs.getNbSynchKo());
        // A null counters object gives null; the cast selects the overload that takes
        // UserIndicateurs.
        assertNull(service.incNbOctetsSendGPRS((UserIndicateurs) null, 3));
    }

    @Test
    public void changedBreederIsMailedThroughACronWithoutExpression() throws Exception {
        // GreenMail's test SMTP setup catches the mail locally.
        GreenMail greenMail = new GreenMail(ServerSetupTest.SMTP);
        greenMail.start();
        String suffix = String.valueOf(System.nanoTime());
        // The updateBreeder event is reused if it exists; eventCreated records whether this test
        // must delete it afterwards.
        Event event = SandraDAOHelper.getEventDAO(transaction).findByType("updateBreeder");
        boolean eventCreated = event == null;
        if (eventCreated) {
            event = SandraDAOHelper.getEventDAO(transaction).create(Event.PROPERTY_TYPE, "updateBreeder",
                    Event.PROPERTY_VARIABLES, Arrays.asList("name", "url", "login", "eleveurId", "modifications"));
        }
        // No cron expression is set, yet the test expects a mail as soon as notifyChangedBreeder
        // runs.
        Cron cron = SandraDAOHelper.getCronDAO(transaction).create(Cron.PROPERTY_LABEL, "test" + suffix,
                Cron.PROPERTY_TEMPLATE, "updateBreeder", Cron.PROPERTY_ENABLE, true, Cron.PROPERTY_EVENT, event);
        String recipient = "chef" + suffix + "@localhost";
        cron.addRecipients(recipient);
        // Committed so the cron and its recipient are visible outside this context before the
        // notification runs.
        transaction.commitTransaction();
        try {
            Eleveur eleveurOld = new EleveurImpl();
            eleveurOld.setTopiaId(TopiaId.create(Eleveur.class));
            eleveurOld.setRaisonSociale("GAEC Ancien");
            eleveurOld.setVille("Rennes");
            Eleveur eleveur = new EleveurImpl();
            eleveur.setRaisonSociale("GAEC Nouveau");
            // Same town in both, so only raisonSociale differs and the body must not mention
            // ville.
            eleveur.setVille("Rennes");

            // the callers give the event type before the login
            service.notifyChangedBreeder(transaction, "updateBreeder", "camion1", eleveurOld, eleveur);

            // Waits up to 5000 ms for at least one mail.
            assertTrue(greenMail.waitForIncomingEmail(5000, 1));
            MimeMessage message = null;
            // Other mails may reach the same server, so the message is picked by this run's unique
            // recipient address.
            for (MimeMessage received : greenMail.getReceivedMessages()) {
                for (Address address : received.getAllRecipients()) {
                    if (recipient.equals(address.toString())) {
                        message = received;
                    }
                }
            }
            assertNotNull(message);
            assertTrue(message.getSubject(), message.getSubject().endsWith("Eleveur modifié depuis un camion"));
            String body = (String) message.getContent();
            assertTrue(body, body.contains("par camion1"));
            assertTrue(body, body.contains("raisonSociale : 'GAEC Ancien' -> 'GAEC Nouveau'"));
            assertFalse(body, body.contains("ville"));
        } finally {
            // The finally block runs even when an assert fails, so the committed cron, and the
            // event if this test created it, do not outlive the test. The commit after the deletes
            // makes them take effect.
            SandraDAOHelper.getCronDAO(transaction).delete(cron);
            if (eventCreated) {
                SandraDAOHelper.getEventDAO(transaction).delete(event);
            }
            transaction.commitTransaction();
            greenMail.stop();
        }
    }
}
