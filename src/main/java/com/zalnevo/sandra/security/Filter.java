package com.zalnevo.sandra.security;

/**
 * A restriction of a query for one profile: a where part on the alias of the searched entity, and
 * optionally a from part, either joins on that alias ("JOIN ...") or an extra entity
 * ("&lt;FQCN&gt; _alias").
 *
 */
public class Filter {

    /**
     * no restriction: the query is run as it is
     */
    public static final Filter NoFilter = new Filter(null, null);

    /**
     * everything is hidden: the query gives no row
     */
    public static final Filter AllFilter = new Filter(null, null);

    /**
     * joins or extra entity, null if none
     */
    protected String from;

    /**
     * condition, with the placeholders of FilterManagerProfil
     */
    protected String where;

    /**
     * The from part stays null, so ProfilManager only adds the condition to the WHERE clause.
     */
    public Filter(String where) {
        this(null, where);
    }

    public Filter(String from, String where) {
        this.from = from;
        this.where = where;
    }

    public String getFrom() {
        return from;
    }

    public String getWhere() {
        return where;
    }

    /**
     * @return true if the from part joins on the searched alias, false if it
     *         names an extra entity
     */
    public boolean isJoin() {
        // The check ignores case and leading spaces, so " join t.x" counts as a join. A null from
        // is never a join. NoFilter and AllFilter are both built from nulls and are told apart
        // only by reference.
        return from != null && from.trim().toUpperCase().startsWith("JOIN");
    }
}
