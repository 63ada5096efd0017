/*
 * Configures the inherited CSV strategy so each row becomes an IbuChauffeur. Identity, company and
 * carrier columns keep their names as properties, while the truck columns are renamed.
 */
package com.zalnevo.sandra.ibu.csv.reader;

import com.zalnevo.sandra.ibu.csv.CSVReaderGeneric;
import com.zalnevo.sandra.ibu.csv.bean.IbuChauffeur;

import java.util.HashMap;
import java.util.Map;

public class CSVReaderChauffeur extends CSVReaderGeneric<IbuChauffeur> {

    @Override
    protected void initStrategy() {
        strategy.setType(IbuChauffeur.class);
        Map<String, String> mapping = new HashMap<String, String>();
        strategy.setColumnMapping(mapping);
        
        mapping.put("trigramme", "trigramme");
        mapping.put("societe", "societe");
        mapping.put("nom", "nom");
        mapping.put("prenom", "prenom");
        mapping.put("code", "code");
        mapping.put("transporteur", "transporteur");
        // The only renamed columns are the six truck headers CAM1 to CAM6, which land on camion1
        // to camion6 in order.
        mapping.put("CAM1", "camion1");
        mapping.put("CAM2", "camion2");
        mapping.put("CAM3", "camion3");
        mapping.put("CAM4", "camion4");
        mapping.put("CAM5", "camion5");
        mapping.put("CAM6", "camion6");
    }
}
