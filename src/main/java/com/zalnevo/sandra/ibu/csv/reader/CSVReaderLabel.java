/*
 * Configures the inherited CSV strategy so each row becomes an IbuLabel, mapping the category, id
 * and value headers to properties of the same name.
 */
package com.zalnevo.sandra.ibu.csv.reader;

import com.zalnevo.sandra.ibu.csv.CSVReaderGeneric;
import com.zalnevo.sandra.ibu.csv.bean.IbuLabel;

import java.util.HashMap;
import java.util.Map;

public class CSVReaderLabel extends CSVReaderGeneric<IbuLabel> {

    @Override
    protected void initStrategy() {
        strategy.setType(IbuLabel.class);
        Map<String, String> mapping = new HashMap<String, String>();
        strategy.setColumnMapping(mapping);

        mapping.put("category", "category");
        mapping.put("id", "id");
        mapping.put("value", "value");
    }
}
