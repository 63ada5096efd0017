/*
 * Maps each header of the order-line CSV onto the Ibu property of the same name. It does this by
 * setting the bean type and the column mapping on the strategy inherited from CSVReaderGeneric.
 */
package com.zalnevo.sandra.ibu.csv.reader;

import com.zalnevo.sandra.ibu.csv.CSVReaderGeneric;
import com.zalnevo.sandra.ibu.csv.bean.Ibu;

import java.util.HashMap;
import java.util.Map;

/**
 * Each parsed row becomes one Ibu line, which the injectors then read part by part: the camion,
 * the chauffeur, and the eleveur with its silo.
 */
public class CSVReaderIbu extends CSVReaderGeneric<Ibu> {

    @Override
    protected void initStrategy() {
        strategy.setType(Ibu.class);
        Map<String, String> mapping = new HashMap<String, String>();
        strategy.setColumnMapping(mapping);

        // Each header is the name of the Ibu property it fills. Dates are dd/MM/yyyy, with an
        // optional " HH:mm".
        mapping.put("societeCode", "societeCode");
        mapping.put("commandeCode", "commandeCode");
        mapping.put("commandeCommentaire", "commandeCommentaire");
        mapping.put("commandeMoment", "commandeMoment");
        mapping.put("commandeLigneEtat", "commandeLigneEtat");
        mapping.put("usineCode", "usineCode");
        // eleveurCode names the breeder within the manager's société. InjectorEleveur overwrites
        // the breeder's raison sociale, address, phones, email, INSEE code and time constraint
        // from the next columns on every line.
        mapping.put("eleveurCode", "eleveurCode");
        mapping.put("eleveurRaisonSociale", "eleveurRaisonSociale");
        mapping.put("eleveurAdresse", "eleveurAdresse");
        mapping.put("eleveurCodePostal", "eleveurCodePostal");
        mapping.put("eleveurVille", "eleveurVille");
        mapping.put("eleveurTelephone", "eleveurTelephone");
        mapping.put("eleveurMobile", "eleveurMobile");
        mapping.put("eleveurEmail", "eleveurEmail");
        mapping.put("eleveurCodeINSEE", "eleveurCodeINSEE");
        mapping.put("eleveurContrainteHoraire", "eleveurContrainteHoraire");
        mapping.put("eleveurCommentaire", "eleveurCommentaire");
        // InjectorCamion fails any line whose camionCode is empty, so this column must be filled
        // on every line.
        mapping.put("camionCode", "camionCode");
        // An empty chauffeurCode is allowed: InjectorChauffeur then leaves the tour's default
        // chauffeur null.
        mapping.put("chauffeurCode", "chauffeurCode");
        mapping.put("tourNumero", "tourNumero");
        mapping.put("tourDateLivraison", "tourDateLivraison");
        mapping.put("tourChargement", "tourChargement");
        mapping.put("tourCommentaire", "tourCommentaire");
        mapping.put("produitOrdreChargement", "produitOrdreChargement");
        mapping.put("produitOrdre", "produitOrdre");
        mapping.put("produitCode", "produitCode");
        mapping.put("produitLibelle", "produitLibelle");
        mapping.put("produitPresentation", "produitPresentation");
        mapping.put("produitConditionnement", "produitConditionnement");
        mapping.put("produitCapaciteUnitaire", "produitCapaciteUnitaire");
        mapping.put("produitQuantiteCommandee", "produitQuantiteCommandee");
        mapping.put("produitQuantiteAChargee", "produitQuantiteAChargee");
        mapping.put("produitQuantiteLivree", "produitQuantiteLivree");
        mapping.put("produitOrdonnance", "produitOrdonnance");
        mapping.put("produitCommentaire", "produitCommentaire");
        mapping.put("produitAcces", "produitAcces");
        mapping.put("produitEquipement", "produitEquipement");
        // InjectorEleveur matches produitSilo against the names of the breeder's active silos and
        // creates a new silo of that name when none matches. An empty value means the line has no
        // silo.
        mapping.put("produitSilo", "produitSilo");
        mapping.put("chargementDate", "chargementDate");
        mapping.put("chargementCompartiments", "chargementCompartiments");
    }
}
