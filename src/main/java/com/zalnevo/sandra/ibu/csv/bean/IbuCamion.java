/*
 * Holds one row of the trucks CSV as plain fields. InjectorCamion reads code, nbCompartiment and
 * codePrincipal from it, and takes the société and transporteur from the manager.
 */
package com.zalnevo.sandra.ibu.csv.bean;

import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * One row of the trucks CSV (CSVReaderCamion). codePrincipal is the code of the main truck this
 * one is associated with, if any.
 */
public class IbuCamion {

    protected String code;

    protected String societe;

    /**
     * This is a primitive, so a row that never sets it leaves 0. InjectorCamion writes it onto the
     * camion on every record, replacing the stored count.
     */
    protected int nbCompartiment;

    /**
     * When this is not empty, InjectorCamion finds or creates this main camion and adds the row's
     * camion to its associated camions. A camion already listed is not added again, so repeating a
     * row adds no second link.
     */
    protected String codePrincipal;

    protected String transporteur;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getSociete() {
        return societe;
    }

    public void setSociete(String societe) {
        this.societe = societe;
    }

    public int getNbCompartiment() {
        return nbCompartiment;
    }

    public void setNbCompartiment(int nbCompartiment) {
        this.nbCompartiment = nbCompartiment;
    }

    public String getCodePrincipal() {
        return codePrincipal;
    }

    public void setCodePrincipal(String codePrincipal) {
        this.codePrincipal = codePrincipal;
    }

    public String getTransporteur() {
        return transporteur;
    }

    public void setTransporteur(String transporteur) {
        this.transporteur = transporteur;
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this)
                .append("code", code)
                .append("societe", societe)
                .append("nbCompartiment", nbCompartiment)
                .append("codePrincipal", codePrincipal)
                .append("transporteur", transporteur)
                .toString();
    }
}
