/*
 * Configures the inherited CSV strategy so each row becomes an IbuAutorisation. initStrategy sets
 * the bean type and a map from column header to property name, here one-to-one for principal,
 * expression and the four action flags.
 */
package com.zalnevo.sandra.ibu.csv.reader;

import com.zalnevo.sandra.ibu.csv.CSVReaderGeneric;
import com.zalnevo.sandra.ibu.csv.bean.IbuAutorisation;

import java.util.HashMap;
import java.util.Map;

public class CSVReaderAutorisation extends CSVReaderGeneric<IbuAutorisation> {

    @Override
    protected void initStrategy() {
        strategy.setType(IbuAutorisation.class);
        Map<String, String> mapping = new HashMap<String, String>();
        strategy.setColumnMapping(mapping);
        
        mapping.put("principal", "principal");
        mapping.put("expression", "expression");
        mapping.put("create", "create");
        mapping.put("load", "load");
        mapping.put("update", "update");
        mapping.put("delete", "delete");
    }
}
