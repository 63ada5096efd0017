/*
 * Holds one data line of an IBU file as a plain JavaBean: every field has a public getter and
 * setter, so a reader can fill it column by column through property descriptors. When
 * CSVReaderGeneric's converter fills it, blank String cells arrive as null and blank int cells as
 * 0. Int cells must be plain decimal text, and Date cells must match one of
 * CSVReaderGeneric.DATE_PATTERNS. A cell that fails any of these makes the whole line a parser
 * error, and no Ibu is produced for it. getCamionCodeSociete derives a combined truck key from two
 * fields, and toString dumps every stored field for logs.
 */
package com.zalnevo.sandra.ibu.csv.bean;

import java.util.Date;

import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * One line of an IBU file (CSVReaderIbu): one product line of an order, with its tour, stop,
 * breeder, truck, factory and loading info.
 */
public class Ibu {

    /**
     * Read back by getCamionCodeSociete as the left part of the combined truck key, so a blank
     * cell, which becomes null, shows up there as the text "null".
     */
    protected String societeCode;

    protected String commandeCode;

    protected String commandeCommentaire;

    /**
     * Kept as text, not as a Date, so no DATE_PATTERNS check applies and whatever the cell holds
     * is stored, with blank becoming null.
     */
    protected String commandeMoment;

    /**
     * Primitive int: a blank cell gives 0, so 0 cannot be told apart from a missing value. Text
     * such as "2.0" or "two" throws NumberFormatException in Integer.valueOf, and the line becomes
     * a parser error.
     */
    protected int commandeLigneEtat;

    protected String usineCode;

    protected String eleveurCode;

    protected String eleveurRaisonSociale;

    protected String eleveurAdresse;

    /**
     * Kept as a String, so a code such as "0123" keeps its leading zero, which an int property
     * would drop.
     */
    protected String eleveurCodePostal;

    protected String eleveurVille;

    protected String eleveurTelephone;

    protected String eleveurMobile;

    protected String eleveurEmail;

    /**
     * Same String handling as eleveurCodePostal: leading zeros and letters are stored as typed.
     */
    protected String eleveurCodeINSEE;

    /**
     * Held as free text; nothing here parses it as a time.
     */
    protected String eleveurContrainteHoraire;

    protected String eleveurCommentaire;

    /**
     * Right part of the key built by getCamionCodeSociete.
     */
    protected String camionCode;

    protected String chauffeurCode;

    /**
     * Int, like commandeLigneEtat: a value beyond int range, e.g. 3000000000, fails
     * Integer.valueOf and rejects the line.
     */
    protected int tourNumero;

    /**
     * Filled through CSVReaderGeneric.parseDate: text with date and time matches the first
     * pattern, while date-only text falls to the second and gives midnight in the JVM's default
     * time zone. Non-lenient parsing rejects impossible days such as a 32nd, and any trailing text
     * after the date fails both patterns.
     */
    protected Date tourDateLivraison;

    /**
     * Same Date rules as tourDateLivraison.
     */
    protected Date tourChargement;

    protected String tourCommentaire;

    protected int produitOrdreChargement;

    protected int produitOrdre;

    protected String produitCode;

    protected String produitLibelle;

    protected String produitPresentation;

    protected String produitConditionnement;

    /**
     * A String, not an int, so a capacity written with a decimal comma, e.g. "12,5", or any other
     * text is stored as is rather than rejecting the line.
     */
    protected String produitCapaciteUnitaire;

    /**
     * Quantities are ints read with Integer.valueOf after trimming: " 12 " gives 12 and "-3" gives
     * -3, while "12,5" or "1 200" throws and makes the line a parser error.
     */
    protected int produitQuantiteCommandee;

    /**
     * Same int rules as produitQuantiteCommandee; the quantity fields are independent, and nothing
     * here checks one against another.
     */
    protected int produitQuantiteAChargee;

    protected int produitQuantiteLivree;

    protected int produitOrdonnance;

    protected String produitCommentaire;

    protected String produitAcces;

    protected String produitEquipement;

    protected String produitSilo;

    /**
     * Same Date rules as tourDateLivraison.
     */
    protected Date chargementDate;

    /**
     * Stored as one String; nothing in this class splits it into compartments.
     */
    protected String chargementCompartiments;

    /**
     * Each getter/setter pair defines a JavaBeans property named after its field. A CSV column
     * mapping must use these property names, so renaming an accessor breaks the column that maps
     * to it.
     */
    public String getSocieteCode() {
        return societeCode;
    }

    public void setSocieteCode(String societeCode) {
        this.societeCode = societeCode;
    }

    public String getCommandeCode() {
        return commandeCode;
    }

    public void setCommandeCode(String commandeCode) {
        this.commandeCode = commandeCode;
    }

    public String getCommandeCommentaire() {
        return commandeCommentaire;
    }

    public void setCommandeCommentaire(String commandeCommentaire) {
        this.commandeCommentaire = commandeCommentaire;
    }

    public String getCommandeMoment() {
        return commandeMoment;
    }

    public void setCommandeMoment(String commandeMoment) {
        this.commandeMoment = commandeMoment;
    }

    public int getCommandeLigneEtat() {
        return commandeLigneEtat;
    }

    public void setCommandeLigneEtat(int commandeLigneEtat) {
        this.commandeLigneEtat = commandeLigneEtat;
    }

    public String getUsineCode() {
        return usineCode;
    }

    public void setUsineCode(String usineCode) {
        this.usineCode = usineCode;
    }

    public String getEleveurCode() {
        return eleveurCode;
    }

    public void setEleveurCode(String eleveurCode) {
        this.eleveurCode = eleveurCode;
    }

    public String getEleveurRaisonSociale() {
        return eleveurRaisonSociale;
    }

    public void setEleveurRaisonSociale(String eleveurRaisonSociale) {
        this.eleveurRaisonSociale = eleveurRaisonSociale;
    }

    public String getEleveurAdresse() {
        return eleveurAdresse;
    }

    public void setEleveurAdresse(String eleveurAdresse) {
        this.eleveurAdresse = eleveurAdresse;
    }

    public String getEleveurCodePostal() {
        return eleveurCodePostal;
    }

    public void setEleveurCodePostal(String eleveurCodePostal) {
        this.eleveurCodePostal = eleveurCodePostal;
    }

    public String getEleveurVille() {
        return eleveurVille;
    }

    public void setEleveurVille(String eleveurVille) {
        this.eleveurVille = eleveurVille;
    }

    public String getEleveurTelephone() {
        return eleveurTelephone;
    }

    public void setEleveurTelephone(String eleveurTelephone) {
        this.eleveurTelephone = eleveurTelephone;
    }

    public String getEleveurMobile() {
        return eleveurMobile;
    }

    public void setEleveurMobile(String eleveurMobile) {
        this.eleveurMobile = eleveurMobile;
    }

    public String getEleveurEmail() {
        return eleveurEmail;
    }

    public void setEleveurEmail(String eleveurEmail) {
        this.eleveurEmail = eleveurEmail;
    }

    public String getEleveurCodeINSEE() {
        return eleveurCodeINSEE;
    }

    public void setEleveurCodeINSEE(String eleveurCodeINSEE) {
        this.eleveurCodeINSEE = eleveurCodeINSEE;
    }

    public String getEleveurContrainteHoraire() {
        return eleveurContrainteHoraire;
    }

    public void setEleveurContrainteHoraire(String eleveurContrainteHoraire) {
        this.eleveurContrainteHoraire = eleveurContrainteHoraire;
    }

    public String getEleveurCommentaire() {
        return eleveurCommentaire;
    }

    public void setEleveurCommentaire(String eleveurCommentaire) {
        this.eleveurCommentaire = eleveurCommentaire;
    }

    public String getCamionCode() {
        return camionCode;
    }

    public void setCamionCode(String camionCode) {
        this.camionCode = camionCode;
    }

    /**
     * The truck as "societe-camion", e.g. "S1-12", the form used to compare with a stored truck.
     */
    public String getCamionCodeSociete() {
        return societeCode + "-" + camionCode;
    }

    public String getChauffeurCode() {
        return chauffeurCode;
    }

    public void setChauffeurCode(String chauffeurCode) {
        this.chauffeurCode = chauffeurCode;
    }

    public int getTourNumero() {
        return tourNumero;
    }

    public void setTourNumero(int tourNumero) {
        this.tourNumero = tourNumero;
    }

    public Date getTourDateLivraison() {
        return tourDateLivraison;
    }

    public void setTourDateLivraison(Date tourDateLivraison) {
        this.tourDateLivraison = tourDateLivraison;
    }

    public Date getTourChargement() {
        return tourChargement;
    }

    public void setTourChargement(Date tourChargement) {
        this.tourChargement = tourChargement;
    }

    public String getTourCommentaire() {
        return tourCommentaire;
    }

    public void setTourCommentaire(String tourCommentaire) {
        this.tourCommentaire = tourCommentaire;
    }

    public int getProduitOrdreChargement() {
        return produitOrdreChargement;
    }

    public void setProduitOrdreChargement(int produitOrdreChargement) {
        this.produitOrdreChargement = produitOrdreChargement;
    }

    public int getProduitOrdre() {
        return produitOrdre;
    }

    public void setProduitOrdre(int produitOrdre) {
        this.produitOrdre = produitOrdre;
    }

    public String getProduitCode() {
        return produitCode;
    }

    public void setProduitCode(String produitCode) {
        this.produitCode = produitCode;
    }

    public String getProduitLibelle() {
        return produitLibelle;
    }

    public void setProduitLibelle(String produitLibelle) {
        this.produitLibelle = produitLibelle;
    }

    public String getProduitPresentation() {
        return produitPresentation;
    }

    public void setProduitPresentation(String produitPresentation) {
        this.produitPresentation = produitPresentation;
    }

    public String getProduitConditionnement() {
        return produitConditionnement;
    }

    public void setProduitConditionnement(String produitConditionnement) {
        this.produitConditionnement = produitConditionnement;
    }

    public String getProduitCapaciteUnitaire() {
        return produitCapaciteUnitaire;
    }

    public void setProduitCapaciteUnitaire(String produitCapaciteUnitaire) {
        this.produitCapaciteUnitaire = produitCapaciteUnitaire;
    }

    public int getProduitQuantiteCommandee() {
        return produitQuantiteCommandee;
    }

    public void setProduitQuantiteCommandee(int produitQuantiteCommandee) {
        this.produitQuantiteCommandee = produitQuantiteCommandee;
    }

    public int getProduitQuantiteAChargee() {
        return produitQuantiteAChargee;
    }

    public void setProduitQuantiteAChargee(int produitQuantiteAChargee) {
        this.produitQuantiteAChargee = produitQuantiteAChargee;
    }

    public int getProduitQuantiteLivree() {
        return produitQuantiteLivree;
    }

    public void setProduitQuantiteLivree(int produitQuantiteLivree) {
        this.produitQuantiteLivree = produitQuantiteLivree;
    }

    public int getProduitOrdonnance() {
        return produitOrdonnance;
    }

    public void setProduitOrdonnance(int produitOrdonnance) {
        this.produitOrdonnance = produitOrdonnance;
    }

    public String getProduitCommentaire() {
        return produitCommentaire;
    }

    public void setProduitCommentaire(String produitCommentaire) {
        this.produitCommentaire = produitCommentaire;
    }

    public String getProduitAcces() {
        return produitAcces;
    }

    public void setProduitAcces(String produitAcces) {
        this.produitAcces = produitAcces;
    }

    public String getProduitEquipement() {
        return produitEquipement;
    }

    public void setProduitEquipement(String produitEquipement) {
        this.produitEquipement = produitEquipement;
    }

    public String getProduitSilo() {
        return produitSilo;
    }

    public void setProduitSilo(String produitSilo) {
        this.produitSilo = produitSilo;
    }

    public Date getChargementDate() {
        return chargementDate;
    }

    public void setChargementDate(Date chargementDate) {
        this.chargementDate = chargementDate;
    }

    public String getChargementCompartiments() {
        return chargementCompartiments;
    }

    public void setChargementCompartiments(String chargementCompartiments) {
        this.chargementCompartiments = chargementCompartiments;
    }

    /**
     * Uses ToStringBuilder's default style: the class name and identity hash, then name=value
     * pairs in field order. Null values print as <null> and Dates through Date.toString. The
     * derived camionCodeSociete is not listed.
     */
    @Override
    public String toString() {
        return new ToStringBuilder(this)
                .append("societeCode", societeCode)
                .append("commandeCode", commandeCode)
                .append("commandeCommentaire", commandeCommentaire)
                .append("commandeMoment", commandeMoment)
                .append("commandeLigneEtat", commandeLigneEtat)
                .append("usineCode", usineCode)
                .append("eleveurCode", eleveurCode)
                .append("eleveurRaisonSociale", eleveurRaisonSociale)
                .append("eleveurAdresse", eleveurAdresse)
                .append("eleveurCodePostal", eleveurCodePostal)
                .append("eleveurVille", eleveurVille)
                .append("eleveurTelephone", eleveurTelephone)
                .append("eleveurMobile", eleveurMobile)
                .append("eleveurEmail", eleveurEmail)
                .append("eleveurCodeINSEE", eleveurCodeINSEE)
                .append("eleveurContrainteHoraire", eleveurContrainteHoraire)
                .append("eleveurCommentaire", eleveurCommentaire)
                .append("camionCode", camionCode)
                .append("chauffeurCode", chauffeurCode)
                .append("tourNumero", tourNumero)
                .append("tourDateLivraison", tourDateLivraison)
                .append("tourChargement", tourChargement)
                .append("tourCommentaire", tourCommentaire)
                .append("produitOrdreChargement", produitOrdreChargement)
                .append("produitOrdre", produitOrdre)
                .append("produitCode", produitCode)
                .append("produitLibelle", produitLibelle)
                .append("produitPresentation", produitPresentation)
                .append("produitConditionnement", produitConditionnement)
                .append("produitCapaciteUnitaire", produitCapaciteUnitaire)
                .append("produitQuantiteCommandee", produitQuantiteCommandee)
                .append("produitQuantiteAChargee", produitQuantiteAChargee)
                .append("produitQuantiteLivree", produitQuantiteLivree)
                .append("produitOrdonnance", produitOrdonnance)
                .append("produitCommentaire", produitCommentaire)
                .append("produitAcces", produitAcces)
                .append("produitEquipement", produitEquipement)
                .append("produitSilo", produitSilo)
                .append("chargementDate", chargementDate)
                .append("chargementCompartiments", chargementCompartiments)
                .toString();
    }
}
