/*
 * Holds one row of the carriers CSV as three strings with no parsing or checks. toString prints
 * all three.
 */
package com.zalnevo.sandra.ibu.csv.bean;

import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * One row of the carriers CSV (CSVReaderTransporteur): société code, carrier code and name.
 */
public class IbuTransporteur {

    protected String societe;

    /**
     * Kept as text, so a code such as "007" keeps its leading zeros.
     */
    protected String code;

    protected String name;

    public String getSociete() {
        return societe;
    }

    public void setSociete(String societe) {
        this.societe = societe;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this)
                .append("societe", societe)
                .append("code", code)
                .append("name", name)
                .toString();
    }
}
