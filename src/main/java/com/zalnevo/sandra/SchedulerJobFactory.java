/*
 * Defines the scheduled background jobs the application runs and the shared helpers they use. Each
 * job extends SchedulerJob, a Quartz StatefulJob whose execute opens one transaction on the
 * scheduler root context, passes it to the subclass's doAction, then commits and closes it.
 * SchedulerJobClass pairs each job class with its PATTERN key, which also serves as the I18n key
 * in failure logs. Most jobs query entities with HQL, format the results as text or CSV, and hand
 * them to SandraNotifier or EmailHelper. IbuVerifier also moves IBU files between the done, old
 * and error directories.
 */
package com.zalnevo.sandra;

import com.zalnevo.sandra.entities.Camion;
import com.zalnevo.sandra.entities.Eleveur;
import com.zalnevo.sandra.entities.Etape;
import com.zalnevo.sandra.entities.InfoAccess;
import com.zalnevo.sandra.entities.Tour;
import com.zalnevo.sandra.entities.UserIndicateurs;
import com.zalnevo.sandra.entities.UserIndicateursDAO;
import com.zalnevo.sandra.entities.notifier.Queue;
import com.zalnevo.sandra.entities.notifier.QueueDAO;
import com.zalnevo.sandra.ibu.IbuFileComparator;
import com.zalnevo.sandra.ibu.MigrationContext;
import com.zalnevo.sandra.ibu.csv.bean.Ibu;
import com.zalnevo.sandra.ibu.csv.reader.CSVReaderIbu;
import com.zalnevo.sandra.notifier.SandraNotifier;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileExistsException;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.DateUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.melravel.i18n.I18n;
import org.melravel.topia.TopiaContext;
import org.melravel.topia.TopiaException;
import org.melravel.topia.TopiaSecurityDAOHelper;
import org.melravel.topia.taas.entities.TaasUser;
import org.melravel.topia.taas.entities.TaasUserDAO;
import org.melravel.util.ApplicationConfig;
import org.melravel.util.FileUtil;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.StatefulJob;

public class SchedulerJobFactory {

    /** to use log facility, just put in your code: log.info(\"...\"); */
    public static final Log log = LogFactory.getLog(SchedulerJobFactory.class);

    /**
     * The enum containing all possible scheduler job available for Sandra application
     *
     */
    public enum SchedulerJobClass {
        /**
         * Each constant pairs a job class with that class's own PATTERN constant, so
         * getSchedulerClass and getPattern always return a matching class and key.
         */
        FIND_UNCONNECTED_CAMION(FindUnconnectedCamion.class, FindUnconnectedCamion.PATTERN),
        NO_COORD_GPS_VERIFIER(NoCoordGPSVerfier.class, NoCoordGPSVerfier.PATTERN),
        NO_LOCKED_GPS_VERIFIER(NotLockedGPSVerifier.class, NotLockedGPSVerifier.PATTERN),
        CLEAN_UP_NOTIFICATION(CleanUpNotification.class, CleanUpNotification.PATTERN),
        RAZ_NUMBER_OF_CONNECTION(RazNumberOfConnection.class, RazNumberOfConnection.PATTERN),
        SEND_STATS_NOTIFICATION(SendStatsNotification.class, SendStatsNotification.PATTERN),
        FIND_DANGEROUS_BREEDER(FindDangerousBreeder.class, FindDangerousBreeder.PATTERN),
        IBU_VERIFIER(IbuVerifier.class, IbuVerifier.PATTERN);

        protected Class<? extends SchedulerJob> schedulerClass;

        protected String pattern;

        SchedulerJobClass(Class<? extends SchedulerJob> schedulerClass, String pattern) {
            this.schedulerClass = schedulerClass;
            this.pattern = pattern;
        }

        public Class<? extends SchedulerJob> getSchedulerClass() {
            return schedulerClass;
        }

        public String getPattern() {
            return pattern;
        }
    }

    /**
     * The abstract class which all scheduler job must extend. If the job need
     * an hibernate transaction to perform the job, just fill
     * implement the {@link #doAction(TopiaContext)} method. The transaction
     * will be open by the execute method and close.
     *
     */
    public static abstract class SchedulerJob implements StatefulJob {

        /**
         * Receives the open transaction created by execute; anything it changes is committed by
         * closeTransaction after it returns, and any exception it throws is logged rather than
         * propagated.
         */
        public abstract void doAction(TopiaContext transaction) throws Exception;

        /**
         * The returned key is passed to I18n.__ when execute logs a failure, so each job reports
         * under its translated pattern name.
         */
        public abstract String getPattern();

        @Override
        public void execute(JobExecutionContext context) throws JobExecutionException {
            // Stays null if beginTransaction throws, which is why closeTransaction checks for null
            // before committing.
            TopiaContext transaction = null;
            try {
                transaction = beginTransaction();
                doAction(transaction);

            } catch (Exception ex) {
                // The exception is logged and not wrapped in JobExecutionException, so Quartz sees
                // every run as finished normally and the trigger keeps firing on its schedule.
                log.error("Failed to execute scheduler " + I18n.__(getPattern()), ex);
            } finally {
                try {
                    // Runs whether doAction succeeded or failed, so any changes doAction flushed
                    // before a failure are still committed here.
                    closeTransaction(transaction);
                } catch (TopiaException ex) {
                    log.error("Failed to close transaction", ex);
                }
            }
        }
    }

    /**
     * Notifies about active camions whose last synchronisation is older than three days, listed in
     * camion code order.
     */
    public static class FindUnconnectedCamion extends SchedulerJob {

        public static final String PATTERN = "sandra.scheduler.unconnectedcamion";

        @Override
        public void doAction(TopiaContext transaction) throws Exception {
            log.info("findUnconnectedCamion");
            Date now = new Date();
            // Cutoff is the current time minus three days; a run at noon on the 10th compares
            // against noon on the 7th, and day-of-year arithmetic rolls back across month and year
            // boundaries.
            Calendar cLess3 = Calendar.getInstance();
            cLess3.setTime(now);
            cLess3.add(Calendar.DAY_OF_YEAR, -3);

            // inverse=true selects lastSynch strictly before the cutoff, which is the opposite of
            // the stats job's filter.
            List<Camion> camions = getAllCamionLessSynchDate(transaction, cLess3.getTime(), true);
            if (!camions.isEmpty()) {
                // Sorting by code before conversion gives the notification a stable, alphabetical
                // order of camions.
                Collections.sort(camions, CAMION_CODE_COMPARATOR);

                String camionUnconnectedString = SandraHelper.convertEntitiesToListForNotifier(camions);

                // The notifier receives the application name and URL from the scheduler config,
                // followed by the camion list text.
                new SandraNotifier().notifyEvent("unconnectedCamion",
                                                 SandraSchedulerConfigHelper.getSandraName(SandraConfig.getConfig()),
                                                 SandraSchedulerConfigHelper.getSandraUrl(SandraConfig.getConfig()),
                                                 camionUnconnectedString);
            } else {
                // Reached when every active camion with indicators has synced within the last
                // three days, or none match; nothing is sent in that case.
                log.warn("No camion connected last 3 days, abording sending notification");
            }
        }

        @Override
        public String getPattern() {
            return PATTERN;
        }
    }

    /**
     * Emails, grouped by camion, the most recent recent delivery step of each eleveur whose GPS
     * coordinate column is null.
     */
    public static class NoCoordGPSVerfier extends SchedulerJob {

        public static final String PATTERN = "sandra.scheduler.findnocoordgps";

        @Override
        public void doAction(TopiaContext transaction) throws Exception {
            log.info("getAllEleveurWhithNoGPS");
            List<String[]> datas = new ArrayList<String[]>();

            // Picks eleveurs whose tomtomgps column is null; the second query then keeps only
            // those delivered within the window returned by getLastWeekDate.
            String hql = "SELECT eleveur FROM " + Eleveur.class.getName()
                + " eleveur WHERE tomtomgps IS null";
            List<Eleveur> eleveurs = transaction.find(hql);

            // Each row holds four ids in this order: etape, eleveur, tour and camion; camions
            // coded 'GUI' are excluded and sortDataByCodeCamion relies on the camion id being at
            // index 3.
            hql = "SELECT etape.topiaId, etape.eleveur.topiaId, etape.tour.topiaId, tour.camion.topiaId FROM " + Tour.class.getName() + " tour, "
                + Etape.class.getName() + " etape, " + Camion.class.getName() + " camion"
                + " WHERE tour = etape.tour"
                + " AND tour.camion = camion AND etape.eleveur = :eleveur AND camion.code != 'GUI'"
                + " AND tour.dateLivraison >= :date"
                + " GROUP BY camion.code, etape.topiaId, etape.eleveur.topiaId, etape.tour.topiaId, tour.camion.topiaId, tour.dateLivraison"
                + " ORDER BY camion.code, etape.eleveur.topiaId, tour.dateLivraison DESC";

            for (Eleveur eleveur : eleveurs) {
                // On recherche uniquement une liste contenant la liste des
                // derniere etape pour un eleveur
                List<Object[]> result = transaction.find(hql, 0 ,0, "eleveur", eleveur,
                                                  "date", SandraHelper.getLastWeekDate());
                // An empty result means the eleveur had no matching tour since the cutoff, so it
                // is left out; otherwise only the first row is kept, which the ORDER BY makes the
                // lowest camion code and, within it, the latest delivery.
                if (!result.isEmpty()) {
                    datas.add(SandraHelper.convertToStringArray(result.get(0)));
                }
            }

            if (log.isInfoEnabled()) {
                log.info("Found " + datas.size() + " eleveurs with no GPS");
            }
            // Reorders the rows by the code of the camion each references, so the email groups
            // eleveurs by camion.
            List<String[]> eleveurNoGPS = sortDataByCodeCamion(transaction, datas);

            log.info("Sending noCoordGPS : " + eleveurNoGPS.size());
            if (!eleveurNoGPS.isEmpty()) {
                // No email is sent when no eleveur matched.
                EmailHelper.sendNotification("noCoordGPS", eleveurNoGPS);
            }
        }

        @Override
        public String getPattern() {
            return PATTERN;
        }
    }

    /**
     * Same flow as NoCoordGPSVerfier, but for eleveurs that have a GPS coordinate whose
     * modification counter is still zero.
     */
    public static class NotLockedGPSVerifier extends SchedulerJob {

        public static final String PATTERN = "sandra.scheduler.notLockedCoordGPS";

        @Override
        public void doAction(TopiaContext transaction) throws Exception {
            log.info("getAllEleveurWhithNotLockedGPS");
            List<String[]> datas = new ArrayList<String[]>();

            // nbtomtomgpsmodif = 0 together with a non-null tomtomgps selects coordinates that
            // were set but never modified afterwards.
            String hql = "select eleveur from " + Eleveur.class.getName()
                + " eleveur WHERE tomtomgps IS NOT NULL AND nbtomtomgpsmodif = 0";
            List<Eleveur> eleveurs = transaction.find(hql);

            // Same selection and ordering as the no-GPS query; the GROUP BY lists the etape entity
            // itself and repeats the camion id, while the four selected ids keep the same
            // positions.
            hql = "SELECT etape.topiaId, etape.eleveur.topiaId, etape.tour.topiaId, tour.camion.topiaId FROM " + Tour.class.getName() + " tour, "
                + Etape.class.getName() + " etape, " + Camion.class.getName() + " camion"
                + " WHERE tour = etape.tour"
                + " AND tour.camion = camion AND etape.eleveur = :eleveur AND camion.code != 'GUI'"
                + " AND tour.dateLivraison >= :date"
                + " GROUP BY camion.code, etape, etape.eleveur.topiaId, etape.tour.topiaId, tour.camion.topiaId, tour.camion.topiaId, tour.dateLivraison"
                + " ORDER BY camion.code, etape.eleveur.topiaId, tour.dateLivraison DESC";

            for (Eleveur eleveur : eleveurs) {
                // On recherche uniquement une liste contenant la liste des
                // derniere etape pour un eleveur
                List<Object[]> result = transaction.find(hql, 0 ,0, "eleveur", eleveur,
                                                  "date", SandraHelper.getLastWeekDate());
                if (!result.isEmpty()) {
                    // Only the first row per eleveur is kept, so each eleveur appears at most once
                    // in the email.
                    datas.add(SandraHelper.convertToStringArray(result.get(0)));
                }
            }

            if (log.isInfoEnabled()) {
                log.info("Found " + datas.size() + " eleveurs with not locked GPS");
            }
            List<String[]> eleveurGPSButNotLocked = sortDataByCodeCamion(transaction, datas);

            log.info("Sending coordGPSExistingButNotLocked : " + eleveurGPSButNotLocked.size());

            if (!eleveurGPSButNotLocked.isEmpty()) {
                // Sent only when at least one eleveur matched, under the
                // coordGPSExistingButNotLocked notification name.
                EmailHelper.sendNotification("coordGPSExistingButNotLocked",
                                             eleveurGPSButNotLocked);
            }
        }

        @Override
        public String getPattern() {
            return PATTERN;
        }
    }

    /**
     * Deletes every notifier Queue entry in one transaction, committed by execute after the loop.
     */
    public static class CleanUpNotification extends SchedulerJob {

        public static final String PATTERN = "sandra.scheduler.cleanup";

        @Override
        public void doAction(TopiaContext transaction) throws Exception {
            QueueDAO queueDAO = SandraDAOHelper.getQueueDAO(transaction);
            // Loads the whole queue before deleting; entries added after this query are not
            // removed by this run.
            List<Queue> queues = queueDAO.findAll();
            if (log.isDebugEnabled()) {
                log.debug("Deleting " + queues.size() + " queues entry");
            }
            for(Queue q: queues) {
                if (log.isDebugEnabled()) {
                    log.debug("deleting queue : " + q.getTopiaId());
                }
                // Deletes entities one at a time through the DAO rather than in one bulk
                // statement.
                queueDAO.delete(q);
            }
        }

        @Override
        public String getPattern() {
            return PATTERN;
        }
    }

    /**
     * Sends the statistics report, makes sure every user has a UserIndicateurs record, then zeroes
     * each user's connection count and passes each indicator record to razUserIndicateurs.
     */
    public static class RazNumberOfConnection extends SchedulerJob {

        public static final String PATTERN = "sandra.scheduler.RAZNumberOfConnection";

        @Override
        public void doAction(TopiaContext transaction) throws Exception {
            log.info("RAZNumberOfConnection");
            // Must run before the reset loop: the report reads the indicator counters as they
            // stand now, so moving it after the loop would report the values left by the reset.
            new SendStatsNotification().doAction(transaction);

            TaasUserDAO taasUserDAO = TopiaSecurityDAOHelper.getTaasUserDAO(transaction);
            UserIndicateursDAO userIndicateursDAO = SandraDAOHelper.getUserIndicateursDAO(transaction);

            List<UserIndicateurs> allUserIndicateurs = userIndicateursDAO.findAll();
            List<TaasUser> users = taasUserDAO.findAll();
            int allUserIndicateursSize = allUserIndicateurs.size();

            // Only a count mismatch triggers the per-user lookup; with 10 users and 8 indicator
            // records the loop runs and creates up to two new records.
            if (users.size() != allUserIndicateursSize) {
                for (TaasUser user : users) {
                    UserIndicateurs userIndicateurs = userIndicateursDAO.findByTaasUser(user);
                    if (userIndicateurs == null) {
                         userIndicateurs = userIndicateursDAO.create();
                         userIndicateurs.setTaasUser(user);
                         userIndicateurs = userIndicateursDAO.update(userIndicateurs);
                         // New records join the list so the reset loop below also processes them.
                         allUserIndicateurs.add(userIndicateurs);
                    }
                }
                // The difference between the list's new and old sizes is the number of records
                // created here, for example 10 - 8 = 2.
                log.info((allUserIndicateurs.size() - allUserIndicateursSize) + " users indicateurs created");
             }

            // Each indicator record is reset together with its linked TaasUser, so a record whose
            // TaasUser is null would fail here.
            for (UserIndicateurs userIndicateurs : allUserIndicateurs) {
                TaasUser taasUser = userIndicateurs.getTaasUser();
                // The connection counter lives on TaasUser, not on UserIndicateurs, so both
                // entities are updated.
                taasUser.setNumberOfConnection(0);
                userIndicateurs = SandraHelper.razUserIndicateurs(userIndicateurs);
                userIndicateursDAO.update(userIndicateurs);
                taasUserDAO.update(taasUser);
            }
        }

        @Override
        public String getPattern() {
            return PATTERN;
        }
    }


    /**
     * Builds a semicolon-separated CSV with one row per UserIndicateurs of active camions that
     * synced during the last month, and sends it as the userIndicatorStats notification.
     */
    public static class SendStatsNotification extends SchedulerJob {

        public static final String PATTERN = "sandra.scheduler.sendStatsNotification";

        /**
         * 28 columns: the first takes the login, the next twenty take the integers from
         * UserIndicateursStats in order, and the last seven take lastSynch and six UserIndicateurs
         * counters, so any change to the stats list must be mirrored here.
         */
        public static final String CSV_HEADER = "Camion;Clients livr\u00e9s;G\u00e9opositionn\u00e9s;" +
            "G\u00e9opositionn\u00e9s et verrouill\u00e9s;" +
            "Niveau de s\u00e9curit\u00e9 non renseign\u00e9;" +
            "Niveau de s\u00e9curit\u00e9 vert;" +
            "Niveau de s\u00e9curit\u00e9 orange;" +
            "Niveau de s\u00e9curit\u00e9 rouge;" +
            "Niveau de s\u00e9curit\u00e9 noir;" +
            "Renseign\u00e9 pour acc\u00e8s;" +
            "Renseign\u00e9 pour \u00e9quipement;" +
            "Silo livr\u00e9s;" +
            "Silo g\u00e9opositionn\u00e9s;" +
            "Silo g\u00e9opositionn\u00e9s et verrouill\u00e9s;" +
            "Silo niveau de s\u00e9curit\u00e9 non renseign\u00e9;" +
            "Silo niveau de s\u00e9curit\u00e9 vert;" +
            "Silo niveau de s\u00e9curit\u00e9 orange;" +
            "Silo niveau de s\u00e9curit\u00e9 rouge;" +
            "Silo niveau de s\u00e9curit\u00e9 noir;" +
            "Silo renseign\u00e9 pour acc\u00e8s;" +
            "Silo renseign\u00e9 pour \u00e9quipement;" +
            "Derni\u00e8re synchro en wifi;" +
            "Synchros en automatique;" +
            "Notifications;" +
            "Synchro compl\u00e8te en gprs;" +
            "Maj de coord GPS;" +
            "Maj de niveau de s\u00e9curit\u00e9;" +
            "Maj r\u00e9alis\u00e9es";

        @Override
        public void doAction(TopiaContext transaction) throws Exception {
            // One calendar month back from now; DateUtils adjusts the day for shorter months, so
            // the 31st maps to the last day of the previous month.
            Date dateLessOneMonth = DateUtils.addMonths(new Date(), -1);
            List<Camion> allCamionLessSynchDate = getAllCamionLessSynchDate(transaction,
                                                                            dateLessOneMonth);

            log.info("allCamionLessNoTourFromDate size : " + allCamionLessSynchDate.size());
            // Camions that share a UserIndicateurs record have their integer lists appended under
            // the same key, producing a longer row.
            ListMultimap<UserIndicateurs, Integer> stats = getAllStats(
                transaction, allCamionLessSynchDate);

            log.info("stats size : " + stats.size());
            StringBuilder builder = new StringBuilder();
            builder.append(CSV_HEADER).append("\n");
            // Row order follows the multimap's key set, not login order.
            for (UserIndicateurs userIndicateurs : stats.keySet()) {
                builder.append(userIndicateurs.getTaasUser().getLogin()).append(';');
                List<Integer> integers = stats.get(userIndicateurs);

                // Joins the integers with ';' without a trailing separator, so the fixed fields
                // below each add their own leading ';'.
                builder.append(StringUtils.join(integers, ';'));

                SimpleDateFormat dateLivraisonPatern = new SimpleDateFormat("dd/MM/yyyy");
                Date lastSynch = userIndicateurs.getLastSynch();
                // Written when the user has never synchronised, keeping the column filled.
                String lastSynchAsString = "jamais";
                if (lastSynch != null) {
                    lastSynchAsString = dateLivraisonPatern.format(lastSynch);
                }
                builder.append(';');
                builder.append(lastSynchAsString);
                
                builder.append(';');
                builder.append(userIndicateurs.getNbSynchAuto());
                
                builder.append(';');
                builder.append(userIndicateurs.getNbNotifs());
                
                builder.append(';');
                builder.append(userIndicateurs.getNbSynchGPRS());
                
                builder.append(';');
                builder.append(userIndicateurs.getNbGpsMaj());
                
                builder.append(';');
                builder.append(userIndicateurs.getNbSecuMaj());
                
                builder.append(';');
                builder.append(userIndicateurs.getNbMaj());
                
                // Rows end with '\n', matching the header line.
                builder.append("\n");
            }
            ApplicationConfig config = SandraConfig.getConfig();
            // The whole CSV text is the event payload; it is sent even if no camion matched, in
            // which case it holds only the header.
            new SandraNotifier().notifyEvent("userIndicatorStats",
                                             SandraSchedulerConfigHelper.getSandraName(config),
                                             SandraSchedulerConfigHelper.getSandraUrl(config),
                                             builder.toString());
        }

        @Override
        public String getPattern() {
            return PATTERN;
        }
    }

    /**
     * Notifies the ids of eleveurs linked to an access record whose security level is above 1,
     * sending even when none are found.
     */
    public static class FindDangerousBreeder extends SchedulerJob {

        public static final String PATTERN = "sandra.scheduler.findDangerousBreeder";

        @Override
        public void doAction(TopiaContext transaction) throws Exception {
            // An access counts if it points at the eleveur or is the eleveur's own accesEleveur;
            // DISTINCT with GROUP BY on level collapses an eleveur with several risky accesses
            // into a single id.
            String hql = "SELECT DISTINCT eleveur.topiaId FROM " + Eleveur.class.getName() + " eleveur, " +
                InfoAccess.class.getName() + " access " +
                "WHERE access.niveauSecurite > 1 " +
                "AND (access.eleveur = eleveur.topiaId OR access.topiaId = eleveur.accesEleveur)" +
                " GROUP BY access.niveauSecurite, eleveur.topiaId" +
                " ORDER BY eleveur.topiaId";

            List<String> dangerousBreedersAndSilos = transaction.find(hql);
            // Unlike FindUnconnectedCamion, there is no empty check, so an empty list still
            // produces a notification.
            String dangerousBreedersAndSilosString = SandraHelper.convertToListForNotifier(dangerousBreedersAndSilos);
            ApplicationConfig config = SandraConfig.getConfig();
            new SandraNotifier().notifyEvent("dangerousBreeder",
                                             SandraSchedulerConfigHelper.getSandraName(config),
                                             SandraSchedulerConfigHelper.getSandraUrl(config),
                                             dangerousBreedersAndSilosString);
        }

        @Override
        public String getPattern() {
            return PATTERN;
        }
    }

    /**
     * Checks each IBU CSV file against stored tours: each file is moved to the old directory,
     * every record is looked up by order, camion, tour and plant, and files with unmatched orders
     * go to the error directory before one summary notification.
     */
    public static class IbuVerifier extends SchedulerJob {

        public static final String PATTERN = "sandra.scheduler.ibuVerifier";

        @Override
        public void doAction(TopiaContext transaction) throws Exception {
            ApplicationConfig config = SandraConfig.getConfig();
            String ibuDonePath = SandraSchedulerConfigHelper.getIbuDonePath(config);
            String ibuOldPath = SandraSchedulerConfigHelper.getIbuOldPath(config);
            String ibuPatternFile = SandraSchedulerConfigHelper.getPatternFile(config);

            File ibuDonePathFile = new File(ibuDonePath);
            // Lists files in the done directory matching the configured file pattern; the same
            // pattern configures the comparator used to order them.
            List<File> files = FileUtil.find(ibuDonePathFile, ibuPatternFile, false);
            // Processing order follows IbuFileComparator, which decides which file a duplicated
            // order is reported under.
            Collections.sort(files, new IbuFileComparator(ibuPatternFile));

            // Maps each failing file name to its "societe - commande" strings; keys keep insertion
            // order of first error.
            ListMultimap<String, String> multimap = ArrayListMultimap.create();
            boolean inError = false;
            for (File f : files) {
                String fileName = f.getName();
                String old = ibuOldPath + File.separator + fileName;
                File oldFile = new File(old);
                try {
                    // The file is moved before verification, so a file is never verified twice
                    // from the done directory even when verification fails.
                    FileUtils.moveFile(f, oldFile);
                } catch (FileExistsException ex) {
                    log.warn("File '" + fileName + "' is already in olds");
                    // A same-named file already in the old directory is deleted and the move
                    // retried, so the newest copy wins; a second failure propagates out of
                    // doAction and stops the remaining files.
                    FileUtils.deleteQuietly(oldFile);
                    FileUtils.moveFile(f, oldFile);
                }

                boolean fileInError = false;
                try {
                    log.info("Verifing : " + fileName);

                    Reader fileReader = new FileReader(oldFile);
                    CSVReaderIbu csvReaderIbu = new CSVReaderIbu();
                    // Parses the whole file into Ibu beans before any query runs; a parse failure
                    // is caught below and the file is not marked in error.
                    List<Ibu> ibus = csvReaderIbu.parse(new MigrationContext(), fileReader);
                    for (Ibu ibu : ibus) {
                        // Null beans from the parser are skipped rather than treated as errors.
                        if (ibu != null) {
                            String commandeCode = ibu.getCommandeCode();
                            int produitOrdreChargement = ibu.getProduitOrdreChargement();
                            int produitOrdre = ibu.getProduitOrdre();
                            Date tourDateLivraison = ibu.getTourDateLivraison();
                            String camionCode = ibu.getCamionCode();
                            int tourNumero = ibu.getTourNumero();
                            String usineCode = ibu.getUsineCode();

                            // Counts etapes whose tour, camion, product, order and plant all match
                            // the record; the record's produitOrdreChargement is compared with
                            // etape.ordre.
                            String hql = "SELECT count(etape) FROM " + Tour.class.getName() +
                                " tour " +
                                "JOIN tour.camion AS camion " +
                                "JOIN tour.etapes AS etape " +
                                "JOIN etape.produits AS produit " +
                                "JOIN produit.commande AS commande " +
                                "JOIN produit.usine AS usine " +
                                "WHERE " +
                                "commande.numero = :commandeCode AND " +
                                "etape.ordre = :produitOrdreChargement AND " +
                                "produit.ordre = :produitOrdre AND " +
                                "tour.dateLivraison = :tourDateLivraison AND " +
                                "camion.code = :camionCode AND " +
                                "tour.numero = :tourNumero AND " +
                                "usine.code = :usineCode";

                            Object[] args = new Object[] {"commandeCode", commandeCode,
                                                          "produitOrdreChargement", produitOrdreChargement,
                                                          "produitOrdre", produitOrdre,
                                                          "tourDateLivraison", tourDateLivraison,
                                                          "camionCode", camionCode,
                                                          "tourNumero", tourNumero,
                                                          "usineCode", usineCode};
                            // Named parameters are passed as alternating name and value entries in
                            // the args array.
                            List result = transaction.find(hql, args);
                            Object countResult = result.get(0);
                            // Converts the count through its string form, so it works whatever
                            // numeric type the query returns.
                            int etapesFound = Integer.valueOf("" + countResult);
                            if (etapesFound == 0) {
                                log.warn("Commande " + commandeCode + " is in error on file : " +
                                         fileName);
                                if (log.isDebugEnabled()) {
                                    log.debug("query : " + hql);
                                    log.debug("Args : " + Arrays.toString(args));
                                }
                                String value = ibu.getSocieteCode() + " - " + commandeCode;
                                // containsValue checks all files, so an order already reported
                                // under an earlier file is not listed again; the same order twice
                                // in one file is also listed once.
                                if (!multimap.containsValue(value)) {
                                    multimap.put(fileName, value);
                                }
                                // inError drives the final notification for the whole run;
                                // fileInError drives moving this one file.
                                inError = true;
                                fileInError = true;
                             }
                         }
                    }
                 } catch (Exception ex) {
                     log.error("Failed to verify : " + fileName, ex);
                 } finally {
                    // Runs even when verification threw, so a file that had errors before an
                    // exception still moves to the error directory.
                    if (fileInError) {
                        String ibuVerifierErrorPath = SandraSchedulerConfigHelper.getIbuVerifierErrorPath(config);
                        String errorPath = ibuVerifierErrorPath + File.separator + fileName + "_verifier.err";

                        try {
                            FileUtils.moveFile(oldFile, new File(errorPath));
                        } catch (Exception ex) {
                            // On move failure the file is deleted instead, so it stays neither in
                            // old nor in error.
                            log.error("Failed to move '" + oldFile.getPath() + "' to '" + errorPath);
                            // on essaye de detruire le fichier puisque consomme inutilement de l'espace disk
                            FileUtils.deleteQuietly(oldFile);
                        }
                    }
                 }
             }
            // Files without errors stay in the old directory and cause no notification.
            if (inError) {
                String filesInErrorForNotifier = SandraHelper.convertToListForNotifier(multimap.keySet());
                String commandeInErrorForNotifier = SandraHelper.convertToListOfListForNotifier(multimap);

                log.info("Mail will be send because some files are in error : " + filesInErrorForNotifier);
                // Arguments are the application name, the list of failing files, then the failing
                // orders grouped per file.
                new SandraNotifier().notifyEvent("commandesInError",
                                                 SandraSchedulerConfigHelper.getSandraName(config),
                                                 filesInErrorForNotifier,
                                                 commandeInErrorForNotifier);
             }
        }

        @Override
        public String getPattern() {
            return PATTERN;
        }
    }


    /** @return a new {@link TopiaContext} on scheduler root context. */
    protected static TopiaContext beginTransaction() throws TopiaException, IOException {
        // Every job run opens its own transaction from the shared scheduler root context.
        TopiaContext ibuRootContext = SandraSchedulerConfigHelper.getSchedulerRootContext();
        return ibuRootContext.beginTransaction();
    }

    /** Commit and close {@link TopiaContext}. */
    protected static void closeTransaction(TopiaContext transaction) throws TopiaException {
        // Skips commit for a null context (begin failed) or one already closed; otherwise commits
        // before closing.
        if (transaction != null && !transaction.isClosed()) {
            transaction.commitTransaction();
            transaction.closeContext();
        }
    }


    /** Comparator to sort Camions by their camion codes. */
    public static final Comparator<Camion> CAMION_CODE_COMPARATOR = new Comparator<Camion>() {
        @Override
        public int compare(Camion c1, Camion c2) {
            // Case-sensitive natural String order on codes; a null code throws.
            return c1.getCode().compareTo(c2.getCode());
        }
    };

    /** Comparator to sort users by their logins. */
    public static final Comparator<TaasUser> USER_CODE_COMPARATOR = new Comparator<TaasUser>() {
        @Override
        public int compare(TaasUser u1, TaasUser u2) {
            // Case-sensitive natural String order on logins.
            return u1.getLogin().compareTo(u2.getLogin());
        }
    };


    /**
     * Returns the rows ordered by the code of the camion at index 3 and removes each matched row
     * from the caller's list; e.g. rows for camions X (code "B2"), Y ("A1"), X give Y's row first,
     * then both X rows.
     */
    protected static List<String[]> sortDataByCodeCamion(TopiaContext transaction, List<String[]> datas) throws TopiaException {
        List<String[]> datasTrie = new ArrayList<String[]>();
        List<Camion> camions = new ArrayList<Camion>();
        for (String[] data : datas) {
            // Index 3 is the camion id, matching the column order of the GPS verifier queries.
            String camionTopiaId = data[3];
            camions.add(SandraDAOHelper.getCamionDAO(transaction).findByTopiaId(camionTopiaId));
        }
        Collections.sort(camions, CAMION_CODE_COMPARATOR);
        for (Camion camion : camions) {
            // The loop iterates over a copy because it removes rows from datas, which would
            // otherwise throw ConcurrentModificationException.
            List<String[]> datasCopy = new ArrayList<String[]>(datas);
            for (String[] data : datasCopy) {
                String camionTopiaId = data[3];
                if (camionTopiaId.equals(camion.getTopiaId())) {
                    datasTrie.add(data);
                    // A camion appears in the sorted list once per row, so removing matched rows
                    // stops its later occurrences from adding the same rows again.
                    datas.remove(data);
                }
            }
        }
        return datasTrie;
    }

    /**
     * Maps each given user to whatever findByTaasUser returns for it, so a user without indicators
     * gets that result as its value.
     */
    protected static Map<TaasUser, UserIndicateurs> getAllUserIndicateur(TopiaContext context,
                                                                   List<TaasUser> users) throws TopiaException {
        log.info("getAllUserIndicateur");
        Map<TaasUser, UserIndicateurs> result = new HashMap<TaasUser, UserIndicateurs>();

        UserIndicateursDAO userIndicateursDAO = SandraDAOHelper.getUserIndicateursDAO(context);
        for (TaasUser user : users) {
            UserIndicateurs userIndicateurs = userIndicateursDAO.findByTaasUser(user);
            // Duplicate users in the input collapse into one map entry.
            result.put(user, userIndicateurs);
        }

        return result;
    }

    /**
     * Runs UserIndicateursStats for each camion and appends its integer list under the camion's
     * UserIndicateurs.
     */
    protected static ListMultimap<UserIndicateurs, Integer> getAllStats(
        TopiaContext context, List<Camion> camions) throws TopiaException {
        log.info("getAllStats");
        ListMultimap<UserIndicateurs, Integer> multimap = ArrayListMultimap.create();

        int allCount = camions.size();
        int cnt = 0;
        for (Camion camion : camions) {
            cnt++;
            // Progress is logged as count/total, for example "3/12", since each camion runs its
            // own statistics queries.
            log.info("Getting all stats for " + camion.getUserIndicateurs().getTaasUser().getLogin() + " : " + cnt + "/" + allCount);
            UserIndicateursStats stats = new UserIndicateursStats(camion);
            List<Integer> value = stats.aquireDatas(context);
            // A null result drops the camion from the report; an empty list adds nothing either.
            if (value != null) {
                multimap.putAll(camion.getUserIndicateurs(), value);
            }
        }
        log.info("End of getAllStats");
        return multimap;
    }

    /**
     * Default filter keeps camions that synced at or after dateLess.
     */
    protected static List<Camion> getAllCamionLessSynchDate(TopiaContext context, Date dateLess) throws TopiaException {
        return getAllCamionLessSynchDate(context, dateLess, false);
    }

    /**
     * Returns active camions joined to their indicators; inverse=false keeps lastSynch >= dateLess
     * and inverse=true keeps lastSynch < dateLess.
     */
    protected static List<Camion> getAllCamionLessSynchDate(TopiaContext context, Date dateLess, boolean inverse) throws TopiaException {
        log.info("getAllCamionLessSynchDate");
        // The inner JOIN drops camions without a UserIndicateurs record, and the boolean is
        // concatenated into the query as the literal true.
        String hql = "SELECT camion FROM " + Camion.class.getName() + " camion" +
                " JOIN camion.userIndicateurs AS userIndicateurs" +
                " WHERE camion.actif =" + true;
        // A null lastSynch matches neither comparison, so never-synced camions are returned by
        // neither branch.
        if (inverse) {
            hql += " AND userIndicateurs.lastSynch < :dateLess";
        } else {
            hql += " AND userIndicateurs.lastSynch >= :dateLess";
        }

        // dateLess is bound as a named parameter rather than concatenated into the query.
        List<Camion> camions = context.find(hql, "dateLess", dateLess);
        log.info("Total camions founds " + camions.size());
        return camions;
    }
}
