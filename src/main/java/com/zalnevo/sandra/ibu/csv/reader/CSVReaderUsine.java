/*
 * Configures the inherited CSV strategy so each row becomes an IbuUsine, mapping the code,
 * adresse, codePostal and ville headers to properties of the same name.
 */
package com.zalnevo.sandra.ibu.csv.reader;

import com.zalnevo.sandra.ibu.csv.CSVReaderGeneric;
import com.zalnevo.sandra.ibu.csv.bean.IbuUsine;

import java.util.HashMap;
import java.util.Map;

public class CSVReaderUsine extends CSVReaderGeneric<IbuUsine> {

    @Override
    protected void initStrategy() {
        strategy.setType(IbuUsine.class);
        Map<String, String> mapping = new HashMap<String, String>();
        strategy.setColumnMapping(mapping);

        mapping.put("code", "code");
        mapping.put("adresse", "adresse");
        mapping.put("codePostal", "codePostal");
        mapping.put("ville", "ville");
    }
}
