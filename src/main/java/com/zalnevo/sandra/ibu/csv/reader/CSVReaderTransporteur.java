/*
 * Configures the inherited CSV strategy so each row becomes an IbuTransporteur. The short
 * uppercase headers are renamed to readable properties.
 */
package com.zalnevo.sandra.ibu.csv.reader;

import com.zalnevo.sandra.ibu.csv.CSVReaderGeneric;
import com.zalnevo.sandra.ibu.csv.bean.IbuTransporteur;

import java.util.HashMap;
import java.util.Map;

public class CSVReaderTransporteur extends CSVReaderGeneric<IbuTransporteur> {

    @Override
    protected void initStrategy() {
        strategy.setType(IbuTransporteur.class);
        Map<String, String> mapping = new HashMap<String, String>();
        strategy.setColumnMapping(mapping);
        
        // STE fills societe, TRA fills code and INTITULE fills name.
        mapping.put("STE", "societe");
        mapping.put("TRA", "code");
        mapping.put("INTITULE", "name");
    }
}
