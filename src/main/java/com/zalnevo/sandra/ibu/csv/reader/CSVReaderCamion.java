/*
 * Configures the inherited CSV strategy so each row becomes an IbuCamion, mapping the code,
 * societe, nbCompartiment, codePrincipal and transporteur headers to properties of the same name.
 */
package com.zalnevo.sandra.ibu.csv.reader;

import com.zalnevo.sandra.ibu.csv.CSVReaderGeneric;
import com.zalnevo.sandra.ibu.csv.bean.IbuCamion;

import java.util.HashMap;
import java.util.Map;

public class CSVReaderCamion extends CSVReaderGeneric<IbuCamion> {

    @Override
    protected void initStrategy() {
        strategy.setType(IbuCamion.class);
        Map<String, String> mapping = new HashMap<String, String>();
        strategy.setColumnMapping(mapping);
        
        // Keys are the exact column headers, so a header renamed in the file must be renamed here
        // too.
        mapping.put("code", "code");
        mapping.put("societe", "societe");
        mapping.put("nbCompartiment", "nbCompartiment");
        mapping.put("codePrincipal", "codePrincipal");
        mapping.put("transporteur", "transporteur");
    }
}
