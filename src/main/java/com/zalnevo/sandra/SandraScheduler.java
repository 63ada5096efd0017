/*
 * Boots a Quartz scheduler from the Sandra configuration. main reads the command line into
 * SandraConfig and initialises I18n with the configured locale. It then registers one cron job for
 * each SchedulerJobFactory job class whose cron is configured, and one IBU job for each societe
 * read from the database. When debug logging is on, a LogJob reports every ten minutes the next
 * fire time and state of every other job. Each job and its trigger share one name in group
 * DEFAULT, which LogJob relies on, and the scheduler starts only after registration.
 */
package com.zalnevo.sandra;

import com.zalnevo.sandra.entities.Societe;
import com.zalnevo.sandra.entities.SocieteDAO;
import com.zalnevo.sandra.ibu.IBU;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.melravel.i18n.I18n;
import org.melravel.topia.TopiaContext;
import org.melravel.topia.TopiaException;
import org.melravel.util.ApplicationConfig;
import org.quartz.CronTrigger;
import org.quartz.JobDataMap;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SimpleTrigger;
import org.quartz.StatefulJob;
import org.quartz.Trigger;
import org.quartz.impl.StdSchedulerFactory;

public class SandraScheduler {

    /** Constant <code>log</code> */
    public static final Log log = LogFactory.getLog(SandraScheduler.class);

    /** Constant <code>LOGGER_JOB="loggerJob"</code> */
    public static final String LOGGER_JOB = "loggerJob";
    /**
     * Job data key holding the societe code, which IbuSchedulerJob reads back at run time.
     */
    public static final String CODE_SOCIETE = "codeSociete";

    /**
     * Schedules the configured notification jobs and the IBU job of each
     * societe, then starts the scheduler.
     * 
     * @param args a {@link java.lang.String} object.
     * @throws java.lang.Exception 
     */
    public static void main(String[] args) throws Exception {

        // This must be the process's first getConfig call, since only the first call parses args.
        ApplicationConfig config = SandraConfig.getConfig(args);

        // I18n is initialised after the config because the locale comes from it; the I18n.__ calls
        // below depend on this order.
        I18n.init(null, SandraSchedulerConfigHelper.getLocale(config));

        // definie les tache
        Scheduler scheduler = StdSchedulerFactory.getDefaultScheduler();

        // One job per SchedulerJobClass constant; the pattern serves as the config key for the
        // cron, as the job and trigger name, and as the i18n key in log lines.
        for (SchedulerJobFactory.SchedulerJobClass sandraScheduler : SchedulerJobFactory.SchedulerJobClass.values()) {

            String pattern = sandraScheduler.getPattern();
            String cronExpression = SandraSchedulerConfigHelper.getCronfromProperies(config, pattern);

            // A missing or empty cron skips this job with a warning instead of failing startup.
            if (StringUtils.isEmpty(cronExpression)) {
                log.warn("No cron found for notification : " + I18n.__(pattern));
            } else {
                CronTrigger cronTrigger = new CronTrigger(pattern, "DEFAULT", cronExpression);

                Class<? extends SchedulerJobFactory.SchedulerJob> schedulerClass = sandraScheduler.getSchedulerClass();

                // Quartz JobDetail flags: not volatile, durable, and requesting recovery.
                JobDetail jobDetail = new JobDetail(pattern, "DEFAULT", schedulerClass, false, true, true);
                JobDataMap jobDataMap = new JobDataMap();
                // The pattern is put in the job's data map under sandraScheduler, available to the
                // job when it runs.
                jobDataMap.put("sandraScheduler", pattern);
                jobDetail.setJobDataMap(jobDataMap);

                log.info(I18n.__(pattern) + " will start at : "
                        + SandraSchedulerConfigHelper.getNextDatefromProperies(config, pattern));

                scheduler.scheduleJob(jobDetail, cronTrigger);
            }
        }

        // Societes are read once at startup, so one added later gets no IBU job until restart; if
        // the read fails, the list is empty and no IBU job is scheduled.
        List<Societe> societes = getAllSociete();
        for (Societe societe : societes) {
            // Prefixing the societe code, e.g. code 42 gives 42-sandra.scheduler.ibu, keeps job
            // and trigger names unique in group DEFAULT, since Quartz rejects a duplicate name.
            String pattern = societe.getCode() + "-" + IbuSchedulerJob.PATTERN;

            // All societes share the single sandra.scheduler.ibu cron, so their IBU runs fire
            // together; here only a null value skips them.
            String cronExpression = SandraSchedulerConfigHelper.getCronfromProperies(config, IbuSchedulerJob.PATTERN);
            if (cronExpression != null) {
                CronTrigger cronTrigger = new CronTrigger(pattern, "DEFAULT", cronExpression);

                JobDetail jobDetail = new JobDetail(pattern, "DEFAULT", IbuSchedulerJob.class, false, true, true);
                JobDataMap jobDataMap = new JobDataMap();
                jobDataMap.put("sandraScheduler", pattern);
                jobDataMap.put(CODE_SOCIETE, societe.getCode());
                jobDetail.setJobDataMap(jobDataMap);

                // The i18n key is the prefixed pattern, unlike the cron lookup, which uses the
                // bare one.
                log.info(I18n.__(pattern) + " will start at for societe " + societe.getCode() + " : "
                        + SandraSchedulerConfigHelper.getNextDatefromProperies(config, IbuSchedulerJob.PATTERN));

                scheduler.scheduleJob(jobDetail, cronTrigger);
            }
        }

        // si en mode debug, lance le logger
        if (log.isDebugEnabled()) {
            JobDetail loggerJob = new JobDetail(LOGGER_JOB, "DEFAULT", LogJob.class);
            // Fires at once and then every 600000 ms, that is every ten minutes, with no end.
            Trigger loggerTrigger = new SimpleTrigger(LOGGER_JOB, SimpleTrigger.REPEAT_INDEFINITELY, 600000L);

            scheduler.scheduleJob(loggerJob, loggerTrigger);
        }

        // Started last, so no trigger fires while jobs are still being registered.
        scheduler.start();
    }

    /**
     * On any failure the error is logged and an empty list is returned. The transaction is closed.
     */
    public static List<Societe> getAllSociete() {
        TopiaContext transaction = null;
        try {
            TopiaContext ibuRootContext = SandraSchedulerConfigHelper.getSchedulerRootContext();
            transaction = ibuRootContext.beginTransaction();
            SocieteDAO societeDAO = SandraDAOHelper.getSocieteDAO(transaction);
            // The list is returned before the finally block closes the transaction; main only
            // reads each societe's code from it.
            return societeDAO.findAll();
        } catch (Exception e) {
            log.error("Failed to get all societe", e);
        } finally {
            if (transaction != null) {
                try {
                    transaction.closeContext();
                } catch (TopiaException e) {
                    log.error("Failed to close transaction", e);
                }
            }
        }

        // Reached only after an exception was caught and logged above.
        return new ArrayList<Societe>();
    }

    /**
     * As a StatefulJob, no two runs of the same job detail overlap, so each societe's IBU runs one
     * at a time while different societes may run together.
     */
    public static class IbuSchedulerJob implements StatefulJob {

        public static final String PATTERN = "sandra.scheduler.ibu";

        @Override
        public void execute(JobExecutionContext jobExecutionContext) throws JobExecutionException {

            JobDetail jobDetail = jobExecutionContext.getJobDetail();
            // Set by main for each societe; a new IBU is built from it on every run.
            String codeSociete = (String) jobDetail.getJobDataMap().get(CODE_SOCIETE);

            IBU ibu = new IBU(codeSociete);
            try {
                ibu.injectIBU();
            } catch (Exception e) {
                log.error("Failed to run ibu for societe " + codeSociete, e);
            }
        }
    }

    public static class LogJob implements StatefulJob {

        @Override
        public void execute(JobExecutionContext jobExecutionContext) throws JobExecutionException {
            try {
                String msg;

                Scheduler scheduler = jobExecutionContext.getScheduler();
                String[] groups = scheduler.getJobGroupNames();
                for (String group : groups) {
                    String[] jobNames = scheduler.getJobNames(group);
                    for (String jobName : jobNames) {
                        if (!jobName.equals(LOGGER_JOB)) {
                            // The trigger is looked up by the job's name, which works because main
                            // gives each job and its trigger the same name and group.
                            Trigger trigger = scheduler.getTrigger(jobName, group);
                            DateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
                            // Only the time of the next fire is shown, formatted HH:mm:ss, e.g.
                            // 14:30:00, with no date.
                            msg = "[" + jobName + "] " + dateFormat.format(trigger.getNextFireTime());

                            int triggerState = scheduler.getTriggerState(jobName, group);
                            // Maps Quartz trigger state codes to words; any other code leaves the
                            // message with just the name and time.
                            switch (triggerState) {
                                case Trigger.STATE_BLOCKED:
                                    msg += " is blocked";
                                    break;
                                case Trigger.STATE_COMPLETE:
                                    msg += " is completed";
                                    break;
                                case Trigger.STATE_ERROR:
                                    msg += " is on error";
                                    break;
                                case Trigger.STATE_NONE:
                                    msg += " is none";
                                    break;
                                case Trigger.STATE_NORMAL:
                                    msg += " is normal";
                                    break;
                                case Trigger.STATE_PAUSED:
                                    msg += " is in pause";
                                    break;
                                default:
                                    break;
                            }

                            log.info(msg);
                        }
                    }
                }
            } catch (SchedulerException e) {
                // Any scheduler error ends the whole listing for this run and is logged at info
                // level without the exception.
                log.info("Failled to get all jobs");
            }
        }
    }
}
