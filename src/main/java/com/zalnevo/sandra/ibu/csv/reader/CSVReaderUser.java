/*
 * Configures the inherited CSV strategy so each row becomes an IbuUser, mapping the name, email,
 * passwd and principal headers to properties of the same name.
 */
package com.zalnevo.sandra.ibu.csv.reader;

import com.zalnevo.sandra.ibu.csv.CSVReaderGeneric;
import com.zalnevo.sandra.ibu.csv.bean.IbuUser;

import java.util.HashMap;
import java.util.Map;

public class CSVReaderUser extends CSVReaderGeneric<IbuUser> {

    @Override
    protected void initStrategy() {
        strategy.setType(IbuUser.class);
        Map<String, String> mapping = new HashMap<String, String>();
        strategy.setColumnMapping(mapping);
        
        mapping.put("name", "name");
        mapping.put("email", "email");
        mapping.put("passwd", "passwd");
        mapping.put("principal", "principal");
    }
}
