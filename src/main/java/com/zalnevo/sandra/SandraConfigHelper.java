package com.zalnevo.sandra;

import com.zalnevo.sandra.SandraConfig.SandraOption;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;

import org.melravel.util.ApplicationConfig;

/**
 * Typed access to the options of the services and web side.
 */
public class SandraConfigHelper {

    public static String getNotifierTemplateDir(ApplicationConfig config) {
        return config.getOption(SandraOption.NOTIFIER_TEMPLATE_DIR.key);
    }

    public static String getNoteDir(ApplicationConfig config) {
        return config.getOption(SandraOption.SANDRA_NOTE_DIR.key);
    }

    /**
     * The template file of a URL-encoded template name, in the template directory.
     */
    public static File getTemplateFile(ApplicationConfig config, String encodedTemplate) throws IOException {
        // The name is URL-decoded as UTF-8 before the extension is added, so "suivi%20tour" or
        // "suivi+tour" gives "<dir>/suivi tour.ftl". A malformed escape throws
        // IllegalArgumentException.
        return new File(getNotifierTemplateDir(config),
                URLDecoder.decode(encodedTemplate, "UTF-8") + SandraConfig.NOTIFIER_TEMPLATE_EXTENSION);
    }
}
