/*
 * Stand-in for the i18n class of the same name, which no registry serves.
 */
package org.melravel.i18n;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Translates keys with the resource bundle i18n/sandra of the chosen locale. Before init, or for
 * a key the bundle lacks, the key itself is returned.
 */
public class I18n {

    protected static ResourceBundle bundle;

    public static void init(String bundleName, Locale locale) {
        try {
            bundle = ResourceBundle.getBundle(bundleName != null ? bundleName : "i18n/sandra",
                    locale != null ? locale : Locale.getDefault());
        } catch (MissingResourceException e) {
            bundle = null;
        }
    }

    public static String __(String key) {
        if (bundle != null && bundle.containsKey(key)) {
            return bundle.getString(key);
        }
        return key;
    }

    /** Marks a key for extraction and returns it unchanged. */
    public static String n_(String key) {
        return key;
    }
}
