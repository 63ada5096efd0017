/*
 * Configures the inherited CSV strategy so each row becomes an IbuEvent with a type and a raw
 * variables string.
 */
package com.zalnevo.sandra.ibu.csv.reader;

import com.zalnevo.sandra.ibu.csv.CSVReaderGeneric;
import com.zalnevo.sandra.ibu.csv.bean.IbuEvent;

import java.util.HashMap;
import java.util.Map;

public class CSVReaderEvent extends CSVReaderGeneric<IbuEvent> {

    @Override
    protected void initStrategy() {

        strategy.setType(IbuEvent.class);

        Map<String, String> mapping = new HashMap<String, String>();
        strategy.setColumnMapping(mapping);

        mapping.put("type", "type");
        // The variables column stays one pipe-separated string here; InjectorEvent splits it into
        // a list.
        mapping.put("variables", "variables");
    }

}
