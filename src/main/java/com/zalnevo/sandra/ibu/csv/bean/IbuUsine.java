/*
 * Holds one row of the factories CSV as four strings (a code and a postal address) with no
 * parsing. toString prints all four.
 */
package com.zalnevo.sandra.ibu.csv.bean;

import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * One row of the factories CSV (CSVReaderUsine).
 */
public class IbuUsine {

    protected String code;

    protected String adresse;

    /**
     * Stored as a String, so a postal code such as 01000 keeps its leading zero, which an int
     * would drop.
     */
    protected String codePostal;

    protected String ville;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getAdresse() {
        return adresse;
    }

    public void setAdresse(String adresse) {
        this.adresse = adresse;
    }

    public String getCodePostal() {
        return codePostal;
    }

    public void setCodePostal(String codePostal) {
        this.codePostal = codePostal;
    }

    public String getVille() {
        return ville;
    }

    public void setVille(String ville) {
        this.ville = ville;
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this)
                .append("code", code)
                .append("adresse", adresse)
                .append("codePostal", codePostal)
                .append("ville", ville)
                .toString();
    }
}
