package com.zalnevo.sandra.security;

import com.zalnevo.sandra.services.LogicException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.commons.lang3.time.DateUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.melravel.topia.TopiaContext;
import org.melravel.topia.TopiaException;
import org.melravel.topia.persistence.TopiaEntity;
import org.melravel.topia.taas.entities.TaasAuthorization;
import org.melravel.topia.taas.entities.TaasPrincipal;
import org.melravel.topia.taas.entities.TaasUser;

/**
 * Runs HQL queries narrowed to the profiles of the current user
 * (SecurityHelper.getUser()). A profile is an authorization with actions 1
 * (load) held by the user's personal principal (named after the login), whose
 * expression is the topiaId of the profile entity. For each profile class the
 * filter of FilterManagerProfil is added to the query: its joins after the
 * root entity, its extra entity at the end of the FROM clause, and its
 * condition ANDed with the top-level WHERE. A user without profile sees
 * everything; an unknown caller sees nothing.
 * 
 * Arguments are name/value pairs, as for TopiaContext.find.
 *
 */
public class ProfilManager {

    /**
     * Logger
     */
    private static final Log log = LogFactory.getLog(ProfilManager.class);

    /**
     * actions of the authorizations giving a profile
     */
    protected static final int ACTIONS_PROFIL = 1;

    /**
     * The arguments are copied so the profile parameters can be added without changing the
     * caller's array. If narrow gives null, the database is not queried and the list is empty.
     */
    public static <T> List<T> find(TopiaContext transaction, Class<T> klass,
            String hql, Object... args) throws TopiaException {
        List<Object> arguments = new ArrayList<Object>(Arrays.asList(args));
        String query = narrow(klass, hql, arguments);
        if (query == null) {
            return new ArrayList<T>();
        }
        return transaction.find(query, arguments.toArray());
    }

    /**
     * @param first index of the first row (from 0)
     * @param pageSize number of rows
     */
    public static <T> List<T> findWithBounds(TopiaContext transaction,
            Class<T> klass, String hql, int first, int pageSize, Object... args)
            throws TopiaException {
        List<Object> arguments = new ArrayList<Object>(Arrays.asList(args));
        String query = narrow(klass, hql, arguments);
        if (query == null) {
            return new ArrayList<T>();
        }
        // This passes the index of the last row: first 20 with pageSize 10 reads rows 20 to 29.
        return transaction.find(query, first, first + pageSize - 1,
                arguments.toArray());
    }

    /**
     * @return the first row
     * @throws LogicException errorKey if there is no row
     */
    public static <T> T findUnique(String errorKey, TopiaContext transaction,
            Class<T> klass, String hql, Object... args) throws TopiaException,
            LogicException {
        // If the query gives several rows, the first one is returned without an error.
        List<T> result = find(transaction, klass, hql, args);
        if (result.isEmpty()) {
            throw new LogicException(errorKey);
        }
        return result.get(0);
    }

    /**
     * @param hql a query selecting a count
     */
    public static int count(TopiaContext transaction, Class<?> klass,
            String hql, Object... args) throws TopiaException {
        List<Object> arguments = new ArrayList<Object>(Arrays.asList(args));
        String query = narrow(klass, hql, arguments);
        if (query == null) {
            return 0;
        }
        List<?> result = transaction.find(query, arguments.toArray());
        // A null or missing count reads as 0. intValue cuts a long count down to an int.
        if (result.isEmpty() || result.get(0) == null) {
            return 0;
        }
        return ((Number) result.get(0)).intValue();
    }

    /**
     * Adds the filters of the user's profiles to the query, and their
     * parameters to arguments.
     * 
     * @return the query to run, null if the user may see nothing
     */
    protected static String narrow(Class<?> klass, String hql,
            List<Object> arguments) throws TopiaException {
        // Without a user, nothing is visible, so every finder returns empty.
        TaasUser user = SecurityHelper.getUser();
        if (user == null) {
            log.warn("No user, nothing is found for " + klass.getName());
            return null;
        }
        List<String> joins = new ArrayList<String>();
        List<String> entities = new ArrayList<String>();
        List<String> wheres = new ArrayList<String>();
        for (Map.Entry<Class<? extends TopiaEntity>, List<String>> profil : getProfils(user).entrySet()) {
            Filter filter = FilterManagerProfil.getFilter(
                    klass.asSubclass(TopiaEntity.class), profil.getKey());
            // One profile class that hides the entity hides it for the whole user, even if the
            // other classes allow it. A null filter counts as hiding.
            if (filter == null || filter == Filter.AllFilter) {
                return null;
            }
            if (filter == Filter.NoFilter) {
                continue;
            }
            // each profile class binds its own list of ids
            String name = FilterManagerProfil.PARAM_PROFIL_NAME
                    + (wheres.isEmpty() ? "" : wheres.size());
            // The first filter's parameter is PARAM_PROFIL_NAME, the second's that name plus "1",
            // the third's plus "2", so the lists of ids never collide. The "\\b" keeps a longer
            // name that starts with PARAM_PROFIL from being replaced.
            String where = filter.getWhere().replaceAll(
                    FilterManagerProfil.PARAM_PROFIL + "\\b", ":" + name);
            if (uses(where, ":" + name)) {
                arguments.add(name);
                // The value is the whole list of topiaIds of that profile class.
                arguments.add(profil.getValue());
            }
            if (filter.getFrom() != null) {
                (filter.isJoin() ? joins : entities).add(filter.getFrom());
            }
            wheres.add(where);
        }
        // If there are no profiles, or only NoFilter ones, the query and its arguments are left
        // unchanged.
        if (wheres.isEmpty()) {
            return hql;
        }
        // All conditions are joined into one string so that each shared parameter is searched for
        // once and bound once.
        String conditions = wheres.toString();
        if (uses(conditions, FilterManagerProfil.PARAM_DATE_PREVIOUS_8)) {
            // the first day of the last 8 days
            arguments.add(FilterManagerProfil.PARAM_DATE_PREVIOUS_8_NAME);
            // Called at 15:00 on the 20th, this gives the 12th at 00:00. It is worked out again on
            // each call.
            arguments.add(DateUtils.truncate(DateUtils.addDays(new Date(), -8), Calendar.DATE));
        }
        if (uses(conditions, FilterManagerProfil.PARAM_USER)) {
            arguments.add(FilterManagerProfil.PARAM_USER_NAME);
            arguments.add(user.getTopiaId());
        }
        String result = rewrite(hql, joins, entities, wheres);
        if (log.isDebugEnabled()) {
            log.debug("narrowed query : " + result);
        }
        return result;
    }

    /**
     * @return for each profile class of the user, the topiaIds of the
     *         profiles
     */
    protected static Map<Class<? extends TopiaEntity>, List<String>> getProfils(TaasUser user) {
        // Insertion order is kept, so the parameter suffixes follow the order of the
        // authorizations.
        Map<Class<? extends TopiaEntity>, List<String>> result = new LinkedHashMap<Class<? extends TopiaEntity>, List<String>>();
        for (TaasPrincipal principal : user.getPrincipals()) {
            // Only the personal principal counts. The principals of profile types, which have
            // other names, are skipped.
            if (!user.getLogin().equals(principal.getName())) {
                continue;
            }
            for (TaasAuthorization authorization : principal.getAuthorizations()) {
                String expression = authorization.getExpression();
                if (authorization.getActions() != ACTIONS_PROFIL
                        || expression == null || expression.indexOf('#') < 0) {
                    continue;
                }
                Class<? extends TopiaEntity> profilClass;
                try {
                    // The class name is the part of the topiaId before '#'. An unknown class or a
                    // non-entity is logged and skipped, so it neither fails nor narrows the query.
                    profilClass = Class.forName(expression.substring(0, expression.indexOf('#')))
                            .asSubclass(TopiaEntity.class);
                } catch (ClassNotFoundException | ClassCastException e) {
                    log.error("Unknown profil " + expression);
                    continue;
                }
                List<String> ids = result.get(profilClass);
                if (ids == null) {
                    ids = new ArrayList<String>();
                    result.put(profilClass, ids);
                }
                // Duplicate topiaIds are kept.
                ids.add(expression);
            }
        }
        return result;
    }

    protected static boolean uses(String where, String param) {
        // The parameter is quoted so its characters match literally. The "\\b" stops ":profil"
        // from matching inside ":profil1".
        return Pattern.compile(Pattern.quote(param) + "\\b").matcher(where).find();
    }

    /**
     * Puts the joins after the root entity ("FROM Entity alias"), the extra
     * entities at the end of the FROM clause and the conditions in the WHERE
     * clause, before the existing conditions. Only the top level of the query
     * is read: subqueries and quoted text are left as they are.
     */
    protected static String rewrite(String hql, List<String> joins,
            List<String> entities, List<String> wheres) throws TopiaException {
        int from = -1;
        int where = -1;
        int end = hql.length();
        int depth = 0;
        boolean quoted = false;
        // The scan stops at the first top-level ORDER, GROUP or HAVING, so end marks where the
        // trailing clauses start.
        for (int i = 0; i < hql.length() && end == hql.length(); i++) {
            char c = hql.charAt(i);
            // A doubled quote inside text toggles twice, so the text stays quoted.
            if (c == '\'') {
                quoted = !quoted;
            } else if (quoted) {
                continue;
            } else if (c == '(') {
                depth++;
            } else if (c == ')') {
                depth--;
            } else if (depth > 0) {
                continue;
            } else if (from < 0) {
                // The first top-level FROM is the root clause, and WHERE is looked for only after
                // it.
                if (isKeyword(hql, i, "FROM")) {
                    from = i;
                }
            } else if (where < 0 && isKeyword(hql, i, "WHERE")) {
                where = i;
            } else if (isKeyword(hql, i, "ORDER") || isKeyword(hql, i, "GROUP")
                    || isKeyword(hql, i, "HAVING")) {
                end = i;
            }
        }
        if (from < 0) {
            throw new TopiaException("Can't filter a query without FROM : " + hql);
        }
        // skip the entity, then the alias (after an optional AS)
        int entityEnd = skipWord(hql, from + "FROM".length());
        // "FROM Tour t WHERE" ends the root after "t"; "FROM Tour AS t" skips one more word.
        int rootEnd = skipWord(hql, entityEnd);
        if (hql.substring(entityEnd, rootEnd).trim().equalsIgnoreCase("AS")) {
            rootEnd = skipWord(hql, rootEnd);
        }
        int fromEnd = where >= 0 ? where : end;

        // The joins go right after the root alias, so they attach to it before any other entity of
        // the FROM clause.
        StringBuilder result = new StringBuilder(hql.substring(0, rootEnd));
        for (String join : joins) {
            result.append(' ').append(join);
        }
        result.append(hql, rootEnd, fromEnd);
        for (String entity : entities) {
            result.append(", ").append(entity);
        }
        // The filter conditions come first. The existing condition is put in parentheses, so
        // "WHERE a OR b" becomes "WHERE (f) AND ( a OR b)" and its OR cannot escape the filter.
        result.append(" WHERE ");
        String and = "";
        for (String condition : wheres) {
            result.append(and).append('(').append(condition).append(')');
            and = " AND ";
        }
        if (where >= 0) {
            String condition = hql.substring(where + "WHERE".length(), end);
            if (!condition.trim().isEmpty()) {
                result.append(" AND (").append(condition).append(')');
            }
        }
        // ORDER, GROUP and HAVING are kept after the new WHERE. When there are none, only a space
        // is added.
        result.append(' ').append(hql.substring(end));
        return result.toString();
    }

    protected static boolean isWordPart(char c) {
        // '.', ':' and '$' count as word parts, so "t.from" and ":where" are never taken for
        // keywords.
        return Character.isLetterOrDigit(c) || c == '_' || c == '.' || c == ':' || c == '$';
    }

    protected static boolean isKeyword(String hql, int i, String keyword) {
        int after = i + keyword.length();
        // The keyword matches in any case, and only as a whole word.
        return (i == 0 || !isWordPart(hql.charAt(i - 1)))
                && hql.regionMatches(true, i, keyword, 0, keyword.length())
                && (after == hql.length() || !isWordPart(hql.charAt(after)));
    }

    /**
     * @return the index after the spaces and the word found from index
     */
    protected static int skipWord(String hql, int index) {
        // At the end of the string this returns the length. Where no word follows, it returns the
        // index after the spaces.
        while (index < hql.length() && Character.isWhitespace(hql.charAt(index))) {
            index++;
        }
        while (index < hql.length() && isWordPart(hql.charAt(index))) {
            index++;
        }
        return index;
    }
}
