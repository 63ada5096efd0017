package com.zalnevo.sandra.ibu.csv.reader;

import com.zalnevo.sandra.ibu.csv.CSVReaderGeneric;
import com.zalnevo.sandra.ibu.csv.bean.IbuEleveurGPS;

import java.util.HashMap;
import java.util.Map;

public class CSVReaderEleveurGPS extends CSVReaderGeneric<IbuEleveurGPS> {

    @Override
    protected void initStrategy() {
        strategy.setType(IbuEleveurGPS.class);
        // Keys are CSV headers and values are bean properties. Both match here, so renaming a
        // property means renaming the column too.
        Map<String, String> mapping = new HashMap<String, String>();
        strategy.setColumnMapping(mapping);

        // societe and code name the breeder; x is the longitude and y the latitude, with a '.' as
        // decimal point.
        mapping.put("societe", "societe");
        mapping.put("code", "code");
        mapping.put("x", "x");
        mapping.put("y", "y");
    }
}
