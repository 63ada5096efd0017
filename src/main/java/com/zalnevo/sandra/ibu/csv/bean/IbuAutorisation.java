/*
 * Holds one row of the authorisations CSV as a JavaBean with four int flags. When
 * CSVReaderGeneric's converter fills it, a blank flag cell becomes 0 and non-decimal text rejects
 * the row.
 */
package com.zalnevo.sandra.ibu.csv.bean;

import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * One row of the authorisations CSV (CSVReaderAutorisation): a principal, a permission
 * expression and the four action flags (1 = granted).
 */
public class IbuAutorisation {

    protected String principal;

    protected String expression;

    /**
     * An int, so the cell must be decimal text: "1" grants, while "yes" or "true" make the row a
     * parser error.
     */
    protected int create;

    protected int load;

    protected int update;

    protected int delete;

    public String getPrincipal() {
        return principal;
    }

    public void setPrincipal(String principal) {
        this.principal = principal;
    }

    public String getExpression() {
        return expression;
    }

    public void setExpression(String expression) {
        this.expression = expression;
    }

    public int getCreate() {
        return create;
    }

    public void setCreate(int create) {
        this.create = create;
    }

    public int getLoad() {
        return load;
    }

    public void setLoad(int load) {
        this.load = load;
    }

    public int getUpdate() {
        return update;
    }

    public void setUpdate(int update) {
        this.update = update;
    }

    public int getDelete() {
        return delete;
    }

    public void setDelete(int delete) {
        this.delete = delete;
    }

    /**
     * Prints the six fields in declaration order with ToStringBuilder's default style; a null
     * principal or expression shows as <null>.
     */
    @Override
    public String toString() {
        return new ToStringBuilder(this)
                .append("principal", principal)
                .append("expression", expression)
                .append("create", create)
                .append("load", load)
                .append("update", update)
                .append("delete", delete)
                .toString();
    }
}
