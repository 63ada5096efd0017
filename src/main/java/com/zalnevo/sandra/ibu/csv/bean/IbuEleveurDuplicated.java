/*
 * Holds one row of the duplicated breeders CSV as two pairs of société and breeder codes. One pair
 * names the duplicate to remove and the other names the breeder that stays.
 */
package com.zalnevo.sandra.ibu.csv.bean;

import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * One row of the duplicated breeders CSV (CSVReaderEleveurDuplicated): the old breeder is the
 * duplicate to delete, the new one is kept.
 */
public class IbuEleveurDuplicated {

    /**
     * A breeder is named by a société code together with a breeder code, so each side needs both
     * fields filled.
     */
    protected String codeSocieteOld;

    protected String codeEleveurOld;

    protected String codeSocieteNew;

    protected String codeEleveurNew;

    public String getCodeSocieteOld() {
        return codeSocieteOld;
    }

    public void setCodeSocieteOld(String codeSocieteOld) {
        this.codeSocieteOld = codeSocieteOld;
    }

    public String getCodeEleveurOld() {
        return codeEleveurOld;
    }

    public void setCodeEleveurOld(String codeEleveurOld) {
        this.codeEleveurOld = codeEleveurOld;
    }

    public String getCodeSocieteNew() {
        return codeSocieteNew;
    }

    public void setCodeSocieteNew(String codeSocieteNew) {
        this.codeSocieteNew = codeSocieteNew;
    }

    public String getCodeEleveurNew() {
        return codeEleveurNew;
    }

    public void setCodeEleveurNew(String codeEleveurNew) {
        this.codeEleveurNew = codeEleveurNew;
    }

    /**
     * Lists both pairs, the old pair first, so a logged row shows which breeder goes and which one
     * is kept.
     */
    @Override
    public String toString() {
        return new ToStringBuilder(this)
                .append("codeSocieteOld", codeSocieteOld)
                .append("codeEleveurOld", codeEleveurOld)
                .append("codeSocieteNew", codeSocieteNew)
                .append("codeEleveurNew", codeEleveurNew)
                .toString();
    }
}
