/*
 * Reads the scheduler options from an ApplicationConfig by their SandraOption keys, and turns a
 * job's cron option into a trimmed expression and its next fire time. It also keeps one root
 * TopiaContext in a static field. getSchedulerRootContext builds that context lazily from the
 * properties that loadProperties reads, and builds it again once it is closed. Because the method
 * is synchronized, concurrent first calls create only one context.
 */
package com.zalnevo.sandra;

import com.zalnevo.sandra.SandraConfig.SandraOption;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;

import org.apache.commons.lang.StringUtils;
import org.melravel.topia.TopiaContext;
import org.melravel.topia.TopiaNotFoundException;
import org.melravel.topia.framework.TopiaContextImpl;
import org.melravel.util.ApplicationConfig;
import org.quartz.CronExpression;

/**
 * Typed access to the options of the scheduler side, and its root persistence context.
 */
public class SandraSchedulerConfigHelper {

    /** Root context shared by every job, built on first use. */
    protected static TopiaContext rootContext;

    public static String getIbuPath(ApplicationConfig config) {
        return config.getOption(SandraOption.IBU_INTEGRATION_PATH.key);
    }

    public static String getIbuWorkPath(ApplicationConfig config) {
        return config.getOption(SandraOption.IBU_INTEGRATION_WORK.key);
    }

    public static String getIbuDonePath(ApplicationConfig config) {
        return config.getOption(SandraOption.IBU_INTEGRATION_DONE.key);
    }

    public static String getPatternFile(ApplicationConfig config) {
        return config.getOption(SandraOption.IBU_PATTERN_FILE.key);
    }

    public static String getIbuErrorPath(ApplicationConfig config) {
        return config.getOption(SandraOption.IBU_INTEGRATION_ERROR.key);
    }

    public static String getIbuOldPath(ApplicationConfig config) {
        return config.getOption(SandraOption.IBU_INTEGRATION_OLDS.key);
    }

    public static String getIbuVerifierErrorPath(ApplicationConfig config) {
        return config.getOption(SandraOption.IBU_INTEGRATION_VERIFIER_ERROR.key);
    }

    public static String getSandraName(ApplicationConfig config) {
        return config.getOption(SandraOption.SANDRA_NAME.key);
    }

    public static String getSandraUrl(ApplicationConfig config) {
        return config.getOption(SandraOption.SANDRA_URL.key);
    }

    public static String getSuiviTourPath(ApplicationConfig config) {
        return config.getOption(SandraOption.SUIVI_TOUR_PATH.key);
    }

    /**
     * ApplicationConfig parses the locale option itself; EmailHelper passes the result to
     * FreeMarker.
     */
    public static Locale getLocale(ApplicationConfig config) {
        return config.getOptionAsLocale(SandraOption.LOCALE.key);
    }

    /**
     * The cron expression stored under the job's pattern, or null when it is absent or blank.
     */
    public static String getCronfromProperies(ApplicationConfig config, String key) {
        // The key is the option name of the job's pattern. A value made only of spaces counts as
        // absent, and "  0 0 6 * * ?  " comes back as "0 0 6 * * ?".
        String cron = config.getOption(key);
        return StringUtils.isBlank(cron) ? null : cron.trim();
    }

    /**
     * The next time the job's cron fires, or null when it has none.
     */
    public static Date getNextDatefromProperies(ApplicationConfig config, String key) throws ParseException {
        String cron = getCronfromProperies(config, key);
        // Quartz's CronExpression parses the expression, so an invalid one throws ParseException,
        // and the fire time returned comes strictly after now.
        return cron == null ? null : new CronExpression(cron).getNextValidTimeAfter(new Date());
    }

    /**
     * The root context built from the topia properties that the option sandra.topia.properties
     * names: a file, else a class path resource.
     */
    public static synchronized TopiaContext getSchedulerRootContext() throws IOException, TopiaNotFoundException {
        // A closed context is replaced, so callers that closed the root get a fresh one on the
        // next call. The check and the build both happen under the class lock.
        if (rootContext == null || rootContext.isClosed()) {
            rootContext = new TopiaContextImpl(loadProperties(
                    SandraConfig.getConfig().getOption(SandraOption.SANDRA_TOPIA_PROPERTIES.key)));
        }
        return rootContext;
    }

    protected static Properties loadProperties(String name) throws IOException {
        Properties properties = new Properties();
        // A path naming an existing file wins; otherwise the name is looked up on the class path,
        // which yields null when the resource is absent.
        try (InputStream in = new File(name).isFile() ? new FileInputStream(name)
                : SandraSchedulerConfigHelper.class.getClassLoader().getResourceAsStream(name)) {
            // try-with-resources accepts a null resource and skips closing it, so this check can
            // report the missing properties.
            if (in == null) {
                throw new IOException("No topia properties " + name);
            }
            // Properties.load on a byte stream reads ISO 8859-1, so any other characters in the
            // file need escapes.
            properties.load(in);
        }
        return properties;
    }
}
