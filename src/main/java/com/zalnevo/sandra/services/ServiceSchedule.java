/*
 * Declares the scheduler's jobs, each of which works in a TopiaContext handed in by the caller,
 * and the CSV injections, each of which takes only the whole pasted text and no context. Every
 * method may throw any Exception, so a caller has to catch broadly.
 */
package com.zalnevo.sandra.services;

import org.melravel.topia.TopiaContext;
import org.melravel.topia.TopiaException;

/**
 * The scheduler's jobs and the CSV injections, run inside the host. The inject methods take pasted
 * CSV content of their kind.
 */
public interface ServiceSchedule {

    /**
     * The transaction is the one the job works in, so the job's changes belong to the caller's
     * unit of work.
     */
    void razNumberOfConnection(TopiaContext transaction) throws Exception;

    void sendStatNotification(TopiaContext transaction) throws Exception;

    void sendFindDangerousBreeder(TopiaContext transaction) throws Exception;

    /**
     * content is the CSV text itself, not a file path.
     */
    void injectIBU(String content) throws Exception;

    void injectLabels(String content) throws Exception;

    void injectUsines(String content) throws Exception;

    void injectCamions(String content) throws Exception;

    void injectChauffeurs(String content) throws Exception;

    void injectTransporteurs(String content) throws Exception;

    void injectAutorisations(String content) throws Exception;

    void injectUsers(String content) throws Exception;

    void injectEvents(String content) throws Exception;

    void injectEleveurGPS(String content) throws Exception;

    void injectEleveurDuplicated(String content) throws Exception;
}
