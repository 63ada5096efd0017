/*
 * Schedules notification jobs with Quartz from Cron entities stored in the database. The manager
 * is a shared instance created on first use. start() creates and starts the default scheduler
 * once, queries enabled crons whose expression is non-empty and whose date window contains the
 * current time, and registers each one by deleting any job with the same label and then adding it.
 * A scheduled NotifierJob carries only the cron's id and passes it to SandraNotifier when it
 * fires. start() commits and closes the transaction it receives, even after a failure. add, del
 * and stop log errors instead of throwing them.
 */
package com.zalnevo.sandra.notifier;

import com.zalnevo.sandra.entities.notifier.Cron;

import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.melravel.topia.TopiaContext;
import org.melravel.topia.TopiaException;
import org.quartz.CronTrigger;
import org.quartz.Job;
import org.quartz.JobDataMap;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.Scheduler;
import org.quartz.impl.StdSchedulerFactory;

/**
 * Le manager du notifier.
 *
 */
public class NotifierManager {
    
    protected static final Log log = LogFactory.getLog(NotifierManager.class);
    
    /**
     * Shared instance, built on the first getManager() call and returned by every later one.
     */
    protected static NotifierManager manager;
    
    /**
     * Null until start() succeeds; add, del and stop reach it only after that, and any exception
     * they hit is caught and logged.
     */
    protected Scheduler scheduler;
    
    protected NotifierManager(){
    }
    
    public static NotifierManager getManager(){
        if(manager == null){
            manager = new NotifierManager();
        }
        return manager;
    }

    /**
     * Methode permetant de demarrer le notifier.
     * Elle permet de planifier tout les Cron present en base de donné.
     *
     * @param transaction
     */
    public void start(TopiaContext transaction){
        try{
            // A second start() schedules nothing, but its finally block still commits and closes
            // the given transaction.
            if(scheduler == null){
                scheduler = StdSchedulerFactory.getDefaultScheduler();
                scheduler.start();
                
                StringBuilder sb = new StringBuilder();
                sb.append("SELECT cron from ");
                sb.append(Cron.class.getName());
                sb.append(" cron WHERE ");
                sb.append("cron.enable = :enable AND ");
                sb.append("cron.expression IS NOT NULL AND ");
                sb.append("cron.expression != '' AND ");
                sb.append("(cron.dateStart IS NULL OR cron.dateStart <= :date) AND ");
                sb.append("(cron.dateEnd IS NULL OR cron.dateEnd >= :date)");
                // Both date bounds use the same instant: a cron with no dates, or with dateStart
                // <= now <= dateEnd, is kept.
                List<Cron> crons = transaction.find(sb.toString(),
                        "enable", Boolean.TRUE,
                        "date", new Date());
                
                for(Cron cron : crons){
                    // Deleting first avoids Quartz rejecting a job whose name is already
                    // registered when the same label is scheduled again.
                    del(cron);
                    add(cron);
                }
                
                log.info("Notifier started.");
            }
        }catch (Exception eee) {
            log.error("Starting failed",eee);
        }finally{
            // The finally block runs on success and on failure, so the transaction is committed
            // even when scheduling failed partway.
            if (transaction != null && !transaction.isClosed()) {
                try {
                    transaction.commitTransaction();
                    transaction.closeContext();
                } catch (TopiaException eee) {
                    log.error("Failed to close transaction", eee);
                }
            }
        }
        
    }
    
    /**
     * Methode permetant darreter le notifier.
     */
    public void stop(){
        try{
            scheduler.shutdown();
            log.info("Notifier stoped.");
        }catch (Exception e) {
            log.error("Stoping failed", e);
        }
    }
    
    /**
     * Methode permetant dajouter un Cron au notifier, si il est actif et a une expression.
     * @param cron
     */
    public void add(Cron cron){
        try{
            // Repeats the enable and expression checks from the query for direct callers; the date
            // window is not checked here, and the trigger's start and end dates bound the firing
            // instead.
            boolean enable = cron.getEnable();
            String expression = cron.getExpression();
            
            if(enable && expression != null && !"".equals(expression)){
                addCron(cron);
            }
        }catch (Exception e) {
            log.error("Adding failed", e);
        }
    }
    
    /**
     * Methode permetant de delete un cron du notifier.
     * @param cron
     */
    public void del(Cron cron){
        try{
            // deleteJob returns false when no job has that label, as on a cron's first
            // registration; that case is logged only at info level.
            boolean result = scheduler.deleteJob(cron.getLabel(), Scheduler.DEFAULT_GROUP);
            if(result){
                log.info("Deleted cron : "+cron.getLabel());
            }else{
                log.info("Failed delete cron : "+cron.getLabel());
            }
        }catch (Exception e) {
            log.error("Deleting failed", e);
        }
    }
    
    /**
     * Methode permetant d'ajouter le cron.
     * @param cron
     * @throws Exception
     */
    protected void addCron(Cron cron) throws Exception{
        // The label serves as both trigger name and job name in the default group, so two crons
        // with the same label replace each other; an invalid cron expression throws here and ends
        // up logged by add().
        CronTrigger cronTrigger = new CronTrigger(
                cron.getLabel(), Scheduler.DEFAULT_GROUP, cron.getLabel(), 
                Scheduler.DEFAULT_GROUP, cron.getDateStart(), cron.getDateEnd(),
                cron.getExpression()
        );
        JobDetail jobDetail = new JobDetail(cron.getLabel(), Scheduler.DEFAULT_GROUP, NotifierJob.class);
        JobDataMap jobDataMap = new JobDataMap();
        // Only the id is stored, so the cron is looked up again by SandraNotifier each time the
        // job fires.
        jobDataMap.put("cronTopiaId",cron.getTopiaId());
        jobDetail.setJobDataMap(jobDataMap);
        scheduler.scheduleJob(jobDetail,cronTrigger);
        log.info("Added cron : "+cron.getLabel());
    }
    
    public static class NotifierJob implements Job {
        public NotifierJob() {
        }
     
        public void execute(JobExecutionContext context) throws JobExecutionException {
            JobDataMap jobDataMap = context.getJobDetail().getJobDataMap();
            String cronTopiaId = jobDataMap.getString("cronTopiaId");
            try {
                log.info("Notify cron "+cronTopiaId);
                SandraNotifier notifier = new SandraNotifier();
                notifier.notifyCron(cronTopiaId);
            }catch (TopiaException te) {
                log.error("Error in notification",te);
                // The second argument asks Quartz to refire the job immediately after a
                // TopiaException.
                throw new JobExecutionException(te, true);
            }
        }
    }
}
