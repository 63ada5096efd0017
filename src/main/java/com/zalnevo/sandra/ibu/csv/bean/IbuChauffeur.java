/*
 * Holds one row of the drivers CSV. InjectorChauffeur finds or creates the chauffeur by code,
 * overwrites its trigramme, nom and prenom, then links it to each truck listed in camion1 to
 * camion6.
 */
package com.zalnevo.sandra.ibu.csv.bean;

import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * One row of the drivers CSV (CSVReaderChauffeur). camion1 to camion6 are the codes of the trucks
 * the driver drives by default.
 */
public class IbuChauffeur {

    /**
     * Written to the chauffeur on every record, like nom and prenom, so whatever the row gives
     * replaces the stored value.
     */
    protected String trigramme;

    protected String societe;

    protected String nom;

    protected String prenom;

    /**
     * This is the chauffeur's natural id and is looked up without the société. Two rows with the
     * same code under different sociétés therefore update the same chauffeur.
     */
    protected String code;

    protected String transporteur;

    /**
     * Each of camion1 to camion6 is a truck code looked up within the manager's société, and an
     * empty or null slot is skipped. For example, a row with camion1 "A" and the rest empty links
     * the chauffeur to truck A alone.
     */
    protected String camion1;

    protected String camion2;

    protected String camion3;

    protected String camion4;

    protected String camion5;

    /**
     * A non-empty code with no matching truck fails the whole record, with an error naming this
     * row's societe field and the code. A truck that already lists the chauffeur among its default
     * chauffeurs is not given it twice.
     */
    protected String camion6;

    public String getTrigramme() {
        return trigramme;
    }

    public void setTrigramme(String trigramme) {
        this.trigramme = trigramme;
    }

    public String getSociete() {
        return societe;
    }

    public void setSociete(String societe) {
        this.societe = societe;
    }

    public String getNom() {
        return nom;
    }

    public void setNom(String nom) {
        this.nom = nom;
    }

    public String getPrenom() {
        return prenom;
    }

    public void setPrenom(String prenom) {
        this.prenom = prenom;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getTransporteur() {
        return transporteur;
    }

    public void setTransporteur(String transporteur) {
        this.transporteur = transporteur;
    }

    public String getCamion1() {
        return camion1;
    }

    public void setCamion1(String camion1) {
        this.camion1 = camion1;
    }

    public String getCamion2() {
        return camion2;
    }

    public void setCamion2(String camion2) {
        this.camion2 = camion2;
    }

    public String getCamion3() {
        return camion3;
    }

    public void setCamion3(String camion3) {
        this.camion3 = camion3;
    }

    public String getCamion4() {
        return camion4;
    }

    public void setCamion4(String camion4) {
        this.camion4 = camion4;
    }

    public String getCamion5() {
        return camion5;
    }

    public void setCamion5(String camion5) {
        this.camion5 = camion5;
    }

    public String getCamion6() {
        return camion6;
    }

    public void setCamion6(String camion6) {
        this.camion6 = camion6;
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this)
                .append("trigramme", trigramme)
                .append("societe", societe)
                .append("nom", nom)
                .append("prenom", prenom)
                .append("code", code)
                .append("transporteur", transporteur)
                .append("camion1", camion1)
                .append("camion2", camion2)
                .append("camion3", camion3)
                .append("camion4", camion4)
                .append("camion5", camion5)
                .append("camion6", camion6)
                .toString();
    }
}
