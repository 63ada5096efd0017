/*
 * Configures the inherited CSV strategy so each row becomes an IbuEleveurDuplicated, which pairs
 * an old company and breeder code with a new pair.
 */
package com.zalnevo.sandra.ibu.csv.reader;

import com.zalnevo.sandra.ibu.csv.CSVReaderGeneric;
import com.zalnevo.sandra.ibu.csv.bean.IbuEleveurDuplicated;

import java.util.HashMap;
import java.util.Map;

public class CSVReaderEleveurDuplicated extends CSVReaderGeneric<IbuEleveurDuplicated> {

    @Override
    protected void initStrategy() {

        strategy.setType(IbuEleveurDuplicated.class);

        Map<String, String> mapping = new HashMap<String, String>();
        strategy.setColumnMapping(mapping);

        // The headers ending in O hold the old pair, for the breeder to remove, and the bare
        // STE/TIE hold the new pair, for the breeder kept by InjectorEleveurDuplicated.
        mapping.put("STEO", "codeSocieteOld");
        mapping.put("TIEO", "codeEleveurOld");
        mapping.put("STE", "codeSocieteNew");
        mapping.put("TIE", "codeEleveurNew");

    }

}
