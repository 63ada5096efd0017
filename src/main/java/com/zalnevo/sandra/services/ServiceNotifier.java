/*
 * Declares the remote EJB contract of the notifier, bound in JNDI as ServiceNotifierImpl/remote.
 * Most methods take the caller's TopiaContext and work within it, while notifyEvent, notifyCron
 * and the three template methods take none.
 */
package com.zalnevo.sandra.services;

import com.zalnevo.sandra.entities.notifier.Cron;
import com.zalnevo.sandra.entities.notifier.Event;

import java.util.List;

import javax.ejb.Remote;

import org.jboss.ejb3.annotation.RemoteBinding;
import org.melravel.topia.TopiaContext;
import org.melravel.topia.TopiaException;

/**
 * Remote EJB view of the notifier: events, crons and their recipients, mail templates.
 */
@Remote
@RemoteBinding(jndiBinding = "ServiceNotifierImpl/remote")
public interface ServiceNotifier {

    void init(TopiaContext transaction);

    /**
     * Takes no TopiaContext, so this call does not run in a transaction supplied by the caller.
     */
    void notifyEvent(String eventLabel, String... parameters) throws TopiaException;

    void notifyCron(String cron) throws TopiaException;

    Event getEvent(TopiaContext transaction, String topiaId) throws TopiaException, LogicException;

    List<Event> getEvents(TopiaContext transaction) throws TopiaException;

    Cron getCron(TopiaContext transaction, String topiaId) throws TopiaException, LogicException;

    int getCronsCount(TopiaContext transaction) throws TopiaException;

    List<Cron> getCrons(TopiaContext transaction, int start, int nbRecoveries, String sortedColumn, int sortOrder)
            throws TopiaException;

    Cron saveCron(TopiaContext transaction, Cron cron) throws TopiaException, LogicException;

    void deleteCron(TopiaContext transaction, String cronId) throws TopiaException, LogicException;

    void saveRecepient(TopiaContext transaction, String cronId, String recipient)
            throws TopiaException, LogicException;

    void deleteRecipient(TopiaContext transaction, String cronId, String recipient)
            throws TopiaException, LogicException;

    List<String> getTemplates();

    /**
     * A template is named here by an encoded string, not a plain name, and a broken rule surfaces
     * as a LogicException whose message is an error key.
     */
    String getTemplate(String encodedTemplate) throws LogicException;

    void saveTemplate(String encodedTemplate, String content) throws LogicException;
}
