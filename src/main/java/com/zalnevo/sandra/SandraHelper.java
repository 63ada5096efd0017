package com.zalnevo.sandra;

import com.zalnevo.sandra.entities.ActionSecurite;
import com.zalnevo.sandra.entities.ActionSecuriteDAO;
import com.zalnevo.sandra.entities.Camion;
import com.zalnevo.sandra.entities.Eleveur;
import com.zalnevo.sandra.entities.Etape;
import com.zalnevo.sandra.entities.InfoAccess;
import com.zalnevo.sandra.entities.Tour;
import com.zalnevo.sandra.entities.UserIndicateurs;
import com.zalnevo.sandra.entities.UserIndicateursDAO;
import com.zalnevo.sandra.entities.trace.SuiviTour;
import com.zalnevo.sandra.notifier.SandraNotifier;
import com.google.common.collect.LinkedListMultimap;
import com.google.common.collect.ListMultimap;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.melravel.topia.TopiaContext;
import org.melravel.topia.TopiaException;
import org.melravel.topia.persistence.TopiaEntity;
import org.melravel.topia.taas.entities.TaasUser;
import org.melravel.util.ApplicationConfig;

public class SandraHelper {

    protected final static Log log = LogFactory.getLog(SandraHelper.class);


    /** Prefixe del'ecriture des fichier de suivi de tour */
    public static final String SUIVI_TOUR_PREFIX = "_";
    /** Extension des fichiers de suivi de tour */
    public static final String SUIVI_TOUR_EXTENTION = ".txt";
    /**
     * <p>getDifferenceInMilliseconds.</p>
     * 
     * @param beginDate a {@link java.util.Date} object.
     * @param endDate a {@link java.util.Date} object.
     * @return a int.
     */
    public static int getDifferenceInMilliseconds(Date beginDate, Date endDate) {
        // Null dates throw NullPointerException.
        long begin = beginDate.getTime();
        long end = endDate.getTime();
        // The ceil has no effect on a long difference. The int cast wraps once the gap passes
        // Integer.MAX_VALUE ms, about 24.8 days. The result is negative when endDate precedes
        // beginDate.
        return (int) Math.ceil((end - begin));
    }

    /**
     * <p>convertToStringArray.</p>
     * 
     * @param datas an array of {@link java.lang.Object} objects.
     * @return an array of {@link java.lang.String} objects.
     */
    public static String[] convertToStringArray(Object[] datas) {
        String[] params = new String[datas.length];
        // Every element must be a String or null, otherwise arraycopy throws ArrayStoreException.
        System.arraycopy(datas, 0, params, 0, datas.length);
        return params;
    }

    /**
     * <p>pareInt.</p>
     * 
     * @param s a {@link java.lang.String} object.
     * @return a int.
     */
    public static int pareInt(String s) {
        // Null or "" gives 0. Any other non-numeric text, including blanks, throws
        // NumberFormatException.
        return s != null && !"".equals(s) ? Integer.parseInt(s) : 0;
    }

    /**
     * <p>reformatData.</p>
     * 
     * @param datas a {@link java.util.List} object.
     * @return a {@link java.util.List} object.
     */
    public static List<List<String>> reformatData(List<String[]> datas) {
        // Transposes rows into four columns: etape, eleveur, tour and camion ids. For example,
        // rows [e1,b1,t1,c1] and [e2,b2,t2,c2] give [[e1,e2],[b1,b2],[t1,t2],[c1,c2]]. Each row
        // needs at least four cells, and extra cells are ignored. Empty input gives four empty
        // lists.
        List<List<String>> datasResult = new ArrayList<List<String>>();

        List<String> etapeTopiaIds = new ArrayList<String>();
        List<String> eleveurTopiaIds = new ArrayList<String>();
        List<String> tourTopiaIds = new ArrayList<String>();
        List<String> camionTopiaIds = new ArrayList<String>();

        for (String[] data : datas) {
            etapeTopiaIds.add(data[0]);
            eleveurTopiaIds.add(data[1]);
            tourTopiaIds.add(data[2]);
            camionTopiaIds.add(data[3]);
        }

        datasResult.add(etapeTopiaIds);
        datasResult.add(eleveurTopiaIds);
        datasResult.add(tourTopiaIds);
        datasResult.add(camionTopiaIds);
        return datasResult;
    }

    /**
     * <p>getLastWeekDate.</p>
     * 
     * @return a {@link java.util.Date} object.
     */
    public static Date getLastWeekDate() {
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        // Seven calendar days back from now in the default time zone, keeping the time of day.
        cal.add(Calendar.DAY_OF_MONTH, -7);
        return cal.getTime();
    }

    public static String convertEntitiesToListForNotifier(Collection<? extends TopiaEntity> entities) {
        return convertToListForNotifier(extractIds(entities));
    }

    public static String convertToListForNotifier(Collection<?> list) {
        // The separator is always appended, so [a,b] gives "a&&b&&" and an empty collection gives
        // "&&".
        return StringUtils.join(list, "&&") + "&&";
    }

    public static String convertToSubListForNotifier(Collection<?> list) {
        return StringUtils.join(list, "##") + "##";
    }

    /**
     * Keys are dropped and only grouped values are kept, in keySet order. For example, {k1:[a,b],
     * k2:[c]} gives "a##b##&&c##&&".
     */
    public static <K, V> String convertToListOfListForNotifier(ListMultimap<K, V> multimap) {
        List<String> list = new ArrayList<String>();

        for (K key : multimap.keySet()) {
            List<V> values = multimap.get(key);
            String subList = convertToSubListForNotifier(values);
            list.add(subList);
        }

        return convertToListForNotifier(list);
    }

    public static List<String> extractIds(Collection<? extends TopiaEntity> entities) {
        List<String> result = new ArrayList<String>();
        for (TopiaEntity entity : entities) {
            result.add(entity.getTopiaId());
        }

        return result;
    }

    public static String convertDateToString(Date d) {
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        // Calendar.MONTH is zero-based
        return c.get(Calendar.DAY_OF_MONTH) + "/" + (c.get(Calendar.MONTH) + 1)
             + "/" + c.get(Calendar.YEAR) + " \u00e0 " + c.get(Calendar.HOUR_OF_DAY)
             + " h " + c.get(Calendar.MINUTE);
    }

    public static int getWorstSecurityLevel(final Eleveur breeder) {
        return getWorstInfoAccessSecurityLevel(breeder).getNiveauSecurite();
    }

    public static InfoAccess getWorstInfoAccessSecurityLevel(final Eleveur breeder) {
        InfoAccess result = breeder.getAccesEleveur();
        Collection<InfoAccess> accesSilos = breeder.getActiveAccesSilo();
        // A higher niveauSecurite counts as worse. Ties keep the earlier entry, so the breeder
        // access wins over an equal silo. Null silo entries are skipped, but the breeder access
        // itself must not be null.
        int worstSecurityLevel = result.getNiveauSecurite();
        for (InfoAccess accesSilo : accesSilos) {
            if (accesSilo != null) {
                int siloSecurity = accesSilo.getNiveauSecurite();
                if (worstSecurityLevel < siloSecurity) {
                    worstSecurityLevel = siloSecurity;
                    result = accesSilo;
                }
            }
        }

        return result;
    }

    public static UserIndicateurs razUserIndicateurs(UserIndicateurs userIndicateurs) {
        // Zeroes the counters in place and returns the same instance.
        userIndicateurs.setNbMaj(0);
        userIndicateurs.setNbGpsMaj(0);
        userIndicateurs.setNbSecuMaj(0);
        userIndicateurs.setNbSynchGPRS(0);
        userIndicateurs.setNbSynchWifi(0);
        userIndicateurs.setNbSynchAuto(0);
        userIndicateurs.setNbSynchKo(0);
        userIndicateurs.setNbNotifs(0);
        userIndicateurs.setNbOctetsReceivedGPRS(0);
        userIndicateurs.setNbOctetsSendGPRS(0);
        userIndicateurs.setNbOctetsReceivedWifi(0);
        userIndicateurs.setNbOctetsSendWifi(0);
        return userIndicateurs;
    }

    public static String addOrder(String alias, String sortCriterion, int sortDirection) {
        return addOrder(alias, false, sortCriterion, sortDirection);
    }

    public static String addOrder(String alias, boolean isNull, String sortCriterion, int sortDirection) {
        String criteria = alias + "." + sortCriterion;
        if (!isNull) {
            // Only 1 means DESC, and any other value sorts ASC. Alias and criterion go into the
            // HQL verbatim. For example, ("t", "numero", 1) gives " ORDER BY t.numero DESC".
            return " ORDER BY " + criteria + " " + (sortDirection == 1 ? "DESC" : "ASC");
        }
        // Rows with a null value sort after non-null ones whatever the direction.
        return " ORDER BY CASE WHEN " + criteria + " IS NULL THEN 1 ELSE 0 END, " + criteria + " " + (sortDirection == 1 ? "DESC" : "ASC");
    }

    public static UserIndicateurs createUserIndicateurIfDontExist(TopiaContext transaction, TaasUser user) throws TopiaException {
        UserIndicateursDAO userIndicateursDAO = SandraDAOHelper.getUserIndicateursDAO(transaction);
        UserIndicateurs userIndicateurs = userIndicateursDAO.findByTaasUser(user);
        if (userIndicateurs == null) {
            userIndicateurs = userIndicateursDAO.create();
            // A new record is zeroed before it is linked and saved, so its counters start at 0. An
            // existing record is returned untouched.
            userIndicateurs = razUserIndicateurs(userIndicateurs);
            userIndicateurs.setTaasUser(user);
            userIndicateursDAO.update(userIndicateurs);
        }

        return userIndicateurs;
    }

    public static List<TaasUser> getAllCamionUser(TopiaContext transaction) throws TopiaException {
        // Users holding the 'synchro' principal, except the 'synchro' login itself.
        String hql = "SELECT user FROM " + TaasUser.class.getName() + " user"
                + " JOIN user.principals AS principal WHERE"
                + " principal.name = 'synchro' AND user.login != 'synchro'";
        List<TaasUser> users = transaction.find(hql);
        for (TaasUser user : users) {
            // Touching the collection loads the principals while the transaction is still open.
            user.getPrincipals().size();
        }
        return users;
    }

    public static void addSuiviTourCSV(Tour tour, SuiviTour suiviTour) throws IOException {
        ApplicationConfig config = SandraConfig.getConfig();
        String suiviTourPath = SandraSchedulerConfigHelper.getSuiviTourPath(config);

        SimpleDateFormat format = new SimpleDateFormat("yyMMdd");
        String now = format.format(new Date());

        // One file per societe per day, named <path>/<societe code>_<yyMMdd of today>.txt. The
        // name uses the current date, not the delivery date.
        File file = new File(suiviTourPath + File.separator + tour.getCamion().getSociete().getCode()
                             + "_" + now + ".txt");

        Camion camion = tour.getCamion();
        String codeSociete = camion.getSociete().getCode();
        String codeCamion = camion.getCode();
        int numeroTour = tour.getNumero();

        Date dateLivraisonTour = tour.getDateLivraison();
        SimpleDateFormat dateLivraisonPatern = new SimpleDateFormat("dd/MM/yyyy");
        String dateLivraisonAsString = dateLivraisonPatern.format(dateLivraisonTour);
        int kmTotal = suiviTour.getKmTotal();

        Date duree = suiviTour.getDuree();
        // Stays "00,00" when no duration is recorded.
        String dureeAsString = "00,00";
        if (duree != null) {
            SimpleDateFormat dureePatern = new SimpleDateFormat("HH,mm");
            dureeAsString = dureePatern.format(duree);
        }

        int litresGasoil = suiviTour.getLitresGasoil();

        // Semicolon-separated line, for example 05/03/2021;"S1-C2";3;120;02,30;45, matching the
        // header's column order.
        String lineToWrite = dateLivraisonAsString
                             + ';'
                             + "\"" + codeSociete + "-" + codeCamion + "\""
                             + ';'
                             + numeroTour
                             + ';'
                             + kmTotal
                             + ';'
                             + dureeAsString
                             + ';'
                             + litresGasoil + "\n";

        FileWriter writer = null;

        try {
            // The header is written only when the file did not exist yet. Both branches open in
            // append mode, so earlier lines of the day are kept.
            if (!file.exists()) {
                writer = new FileWriter(file, true);
                writer.write("DAT_LIV;CAM_GROUP;TOU;KM;h_REEL;L_GO\n");
            }

            if (writer == null) {
                writer = new FileWriter(file, true);
            }

            writer.write(lineToWrite);
        } finally {
            if (writer != null) {
                writer.close();
            }
        }
    }

    /**
     * Notifies eventType when new eleveurs look like existing ones, as the duplicate-breeder export
     * (ServiceWebImpl.searchBreederAsDuplicated) finds them: same ville, and one of the first two
     * words of the raison sociale at most one edit away. The params are the sandra name and url,
     * the new eleveurs' topiaIds ("a&&b&&") and the topiaIds of each one's look-alikes
     * ("c##d##&&e##&&"). Nothing is sent when none is found.
     */
    public static void checkDuplicateBreeder(TopiaContext transaction, List<Eleveur> eleveurs, String eventType)
            throws TopiaException {
        ListMultimap<String, String> duplicates = LinkedListMultimap.create();
        for (Eleveur eleveur : eleveurs) {
            if (StringUtils.isEmpty(eleveur.getVille())) {
                continue;
            }
            List<Eleveur> others = SandraDAOHelper.getEleveurDAO(transaction).findAllByVille(eleveur.getVille());
            for (Eleveur other : others) {
                if (!other.equals(eleveur) && isCloseName(eleveur.getRaisonSociale(), other.getRaisonSociale())) {
                    duplicates.put(eleveur.getTopiaId(), other.getTopiaId());
                }
            }
        }
        if (!duplicates.isEmpty()) {
            ApplicationConfig config = SandraConfig.getConfig();
            new SandraNotifier().notifyEvent(eventType,
                    SandraSchedulerConfigHelper.getSandraName(config),
                    SandraSchedulerConfigHelper.getSandraUrl(config),
                    convertToListForNotifier(duplicates.keySet()),
                    convertToListOfListForNotifier(duplicates));
        }
    }

    /**
     * True when a word of the first two of name1 is at most one edit away from one of the first two
     * of name2 (lower case, empty words ignored, as in the copied view of sandra-init.sql).
     */
    protected static boolean isCloseName(String name1, String name2) {
        for (String word1 : firstTwoWords(name1)) {
            for (String word2 : firstTwoWords(name2)) {
                if (StringUtils.getLevenshteinDistance(word1, word2) < 2) {
                    return true;
                }
            }
        }
        return false;
    }

    protected static List<String> firstTwoWords(String name) {
        List<String> words = new ArrayList<String>();
        if (name != null) {
            String[] parts = name.toLowerCase().split(" ", 3);
            for (int i = 0; i < parts.length && i < 2; i++) {
                if (!parts[i].isEmpty()) {
                    words.add(parts[i]);
                }
            }
        }
        return words;
    }

    /**
     * The silos of both eleveurs, for the kept one (eleveur). The duplicate's silos are re-pointed to
     * the kept eleveur and taken out of the duplicate's list, so clearing that list afterwards does
     * not detach them.
     */
    public static Collection<InfoAccess> mergeEleveurInfoAccess(Eleveur eleveur, Eleveur eleveurDuplicated) {
        Collection<InfoAccess> result = new ArrayList<InfoAccess>();
        if (eleveur.getAccesSilos() != null) {
            result.addAll(eleveur.getAccesSilos());
        }
        if (eleveurDuplicated.getAccesSilos() != null) {
            Collection<InfoAccess> silos = new ArrayList<InfoAccess>(eleveurDuplicated.getAccesSilos());
            eleveurDuplicated.setAccesSilos(new ArrayList<InfoAccess>());
            for (InfoAccess silo : silos) {
                silo.setEleveur(eleveur);
                result.add(silo);
            }
        }
        return result;
    }

    /**
     * Deletes the step (EtapeDAO.delete detaches its product lines and follow-ups). It leaves its
     * tour's etapes first, since that list cascades and would save it again; the tour gets a new
     * list, so a caller looping over the old one is not disturbed.
     */
    public static void deleteEtape(TopiaContext transaction, Etape etape) throws TopiaException {
        Tour tour = etape.getTour();
        if (tour != null && tour.getEtapes() != null) {
            List<Etape> etapes = new ArrayList<Etape>(tour.getEtapes());
            etapes.remove(etape);
            tour.setEtapes(etapes);
        }
        SandraDAOHelper.getEtapeDAO(transaction).delete(etape);
    }

    /**
     * An access above security level 1 is dangerous and needs a security action: one is created
     * for the eleveur and the access, at the access's level and by login (null for a batch), unless
     * the access already has one at that level.
     */
    public static void createActionSecuriteIfNeeded(TopiaContext transaction, String login, Eleveur eleveur,
            InfoAccess infoAccess) throws TopiaException {
        int niveauSecurite = infoAccess.getNiveauSecurite();
        ActionSecuriteDAO actionDAO = SandraDAOHelper.getActionSecuriteDAO(transaction);
        if (niveauSecurite > 1
                && !actionDAO.existByProperties("infoAccess", infoAccess, "niveauSecurite", niveauSecurite)) {
            ActionSecurite action = actionDAO.create();
            action.setDateCreation(new Date());
            action.setUserCreation(login);
            action.setNiveauSecurite(niveauSecurite);
            action.setInfoAccess(infoAccess);
            eleveur.addActionSecurite(action);
        }
    }
}
