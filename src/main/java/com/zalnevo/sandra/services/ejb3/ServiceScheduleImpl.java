/*
 * Each scheduler job gets a fresh job object from SchedulerJobFactory and runs in the transaction
 * passed to it. Each CSV injection gets a fresh IBU and only the pasted text. No state is kept
 * between calls, so any call can run alone and in any order.
 */
package com.zalnevo.sandra.services.ejb3;

import com.zalnevo.sandra.SchedulerJobFactory;
import com.zalnevo.sandra.ibu.IBU;
import com.zalnevo.sandra.services.local.ServiceScheduleLocal;

import javax.ejb.Stateless;

import org.melravel.topia.TopiaContext;

/**
 * Runs the scheduler's jobs and the CSV injections inside the host. The jobs work in the given
 * transaction; each injection opens its own transactions, as the IBU job does.
 */
@Stateless
public class ServiceScheduleImpl extends BaseServiceImpl implements ServiceScheduleLocal {

    @Override
    @Transaction
    public void razNumberOfConnection(TopiaContext transaction) throws Exception {
        // The job works in the transaction this bean method receives, so its changes are part of
        // that transaction.
        new SchedulerJobFactory.RazNumberOfConnection().doAction(transaction);
    }

    @Override
    @Transaction
    public void sendStatNotification(TopiaContext transaction) throws Exception {
        // A new job object per run, so no state carries over between sends.
        new SchedulerJobFactory.SendStatsNotification().doAction(transaction);
    }

    @Override
    @Transaction
    public void sendFindDangerousBreeder(TopiaContext transaction) throws Exception {
        // Runs in the given transaction, like the two jobs above.
        new SchedulerJobFactory.FindDangerousBreeder().doAction(transaction);
    }

    @Override
    public void injectIBU(String content) throws Exception {
        // A fresh IBU per call, so nothing read during one injection is kept for the next.
        new IBU().injectIBUContent(content);
    }

    @Override
    public void injectLabels(String content) throws Exception {
        new IBU().injectLabels(content);
    }

    @Override
    public void injectUsines(String content) throws Exception {
        new IBU().injectUsines(content);
    }

    @Override
    public void injectCamions(String content) throws Exception {
        new IBU().injectCamions(content);
    }

    @Override
    public void injectChauffeurs(String content) throws Exception {
        new IBU().injectChauffeurs(content);
    }

    @Override
    public void injectTransporteurs(String content) throws Exception {
        new IBU().injectTransporteurs(content);
    }

    @Override
    public void injectAutorisations(String content) throws Exception {
        new IBU().injectAutorisations(content);
    }

    @Override
    public void injectUsers(String content) throws Exception {
        new IBU().injectUsers(content);
    }

    @Override
    public void injectEvents(String content) throws Exception {
        new IBU().injectEvents(content);
    }

    @Override
    public void injectEleveurGPS(String content) throws Exception {
        new IBU().injectEleveurGPS(content);
    }

    @Override
    public void injectEleveurDuplicated(String content) throws Exception {
        // Like every injection above: a new IBU, only the text, and any exception passed on to the
        // caller.
        new IBU().injectEleveurDuplicated(content);
    }
}
