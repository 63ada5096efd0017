/*
 * Holds one process-wide ApplicationConfig built from the SandraOption definitions, where each
 * option has a key, a description, a default value and a type. Every getConfig overload leads to
 * the three-argument form. The first call creates and parses the instance, and every later call
 * returns it unchanged, whatever properties, file name or arguments it passes. A program with a
 * command line must therefore make its first call with those arguments, before any code calls
 * getConfig() with none.
 */
package com.zalnevo.sandra;

import java.util.Locale;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.melravel.i18n.I18n;
import org.melravel.util.ApplicationConfig;
import org.melravel.util.ArgumentsParserException;

/**
 * Cannot be instantiated; all access goes through the static getConfig methods, which share the
 * config field.
 */
public class SandraConfig {

    /**
     * Used in this class only to report argument parsing failures in getConfig.
     */
    static Log log = LogFactory.getLog(SandraConfig.class);

    /** Extension des template de l'application */
    public static String NOTIFIER_TEMPLATE_EXTENSION = ".ftl";

    /**
     * Serves as the default value of the SANDRA_CONFIG_FILE option below.
     */
    private final static String SANDRA_PROPERTIES = "sandra.properties";

    /**
     * Unique instance of application config
     */
    protected static ApplicationConfig config;

    /**
     * Private constructor, can't construct. This is a singleton.
     */
    private SandraConfig() {
    }

    /**
     * <p>getConfig.</p>
     * 
     * @return a {@link org.melravel.util.ApplicationConfig} object.
     */
    public static ApplicationConfig getConfig() {
        // Passing two arguments selects the varargs overload with an empty args array, so a first
        // call made this way parses no command line options.
        return getConfig(null, null);
    }

    /**
     * Use this form for the first call of a program that has a command line; once config exists,
     * the args are ignored.
     */
    public static ApplicationConfig getConfig(String[] args) {
        return getConfig(null, null, args);
    }

    /**
     * <p>getConfig.</p>
     * 
     * @param configFilename a {@link java.lang.String} object.
     * @return a {@link org.melravel.util.ApplicationConfig} object.
     */
    public static ApplicationConfig getConfig(String configFilename) {
        // The file name only has an effect if this is the first call of the process.
        return getConfig(null, configFilename);
    }

    /**
     * <p>getConfig.</p>
     * 
     * @param props a {@link java.util.Properties} object.
     * @return a {@link org.melravel.util.ApplicationConfig} object.
     */
    public static ApplicationConfig getConfig(Properties props) {
        // The properties only have an effect if this is the first call of the process.
        return getConfig(props, null);
    }

    /**
     * <p>getConfig.</p>
     * 
     * @param props a {@link java.util.Properties} object.
     * @param configFilename a {@link java.lang.String} object.
     * @param args command line arguments.
     * @return a {@link org.melravel.util.ApplicationConfig} object.
     */
    public static ApplicationConfig getConfig(Properties props,
                                              String configFilename, String... args) {
        // Lazy creation: the first caller's props, configFilename and args decide the
        // configuration for the whole process.
        if (config == null) {
            // Built from SandraOption.class, so the constants below supply keys and defaults;
            // props and configFilename are null when the caller gave none.
            config = new ApplicationConfig(SandraOption.class, null, props,
                                           configFilename);
            try {
                // A parsing error is caught here, so the instance already stored in config is kept
                // and returned, and later calls do not parse again.
                config.parse(args);
            } catch (ArgumentsParserException e) {
                if (log.isErrorEnabled()) {
                    log.error("Can't load sandra configuration", e);
                }
            }
        }
        return config;
    }

    /**
     * Each constant pairs a property key with a description, a default value and the type the
     * value is declared as; the class is handed to ApplicationConfig as SandraOption.class.
     */
    public static enum SandraOption implements ApplicationConfig.OptionDef {
        /**
         * The only description passed through I18n.n_ instead of I18n.__; its default is the
         * SANDRA_PROPERTIES file name.
         */
        SANDRA_CONFIG_FILE("config.file",
                I18n.n_("Main configuration sandra file"),
                SANDRA_PROPERTIES,
                String.class),
        NOTIFIER_TEMPLATE_EXTENSION("sandra.notifier.template.ext",
                I18n.__("sandra.notifier.template.ext.descritption"),
                ".ftl",
                String.class),
        NOTIFIER_TEMPLATE_DIR("sandra.notifier.dir",
                I18n.__("sandra.notifier.dir.description"),
                "/data/sandra/template",
                String.class),
        SANDRA_INJECTION_DIR("sandra.injection.dir",
                I18n.__("sandra.injection.dir.description"),
                "/data/sandra/csv",
                String.class),
        /**
         * The default is a Java literal with doubled backslashes, so each pair becomes a single
         * backslash in the stored value.
         */
        IBU_PATTERN_FILE("sandra.integration.ibu.pattern",
                I18n.__("sandra.integration.ibu.pattern.description"),
                "_sdra\\_(.*)\\.txt$",
                String.class),
        IBU_INTEGRATION_PATH("sandra.integration.ibu.path",
                I18n.__("sandra.integration.ibu.path.description"),
                "/data/sandra/ibu",
                String.class),
        IBU_INTEGRATION_WORK("sandra.integration.ibu.work",
                I18n.__("sandra.integration.ibu.work.description"),
                "/data/sandra/ibu/work",
                String.class),
        IBU_INTEGRATION_DONE("sandra.integration.ibu.done",
                I18n.__("sandra.integration.ibu.done.description"),
                "/data/sandra/ibu/done",
                String.class),
        SUIVI_TOUR_PATH("sandra.suivi.tour.path",
                I18n.__("sandra.suivi.tour.path.description"),
                "/data/sandra/suiviTour",
                String.class),
        NOTIF_PATH("sandra.notif.path",
                I18n.__("sandra.notif.path.description"),
                "/data/sandra/notif",
                String.class),
        IBU_INTEGRATION_ERROR("sandra.integration.ibu.errors",
                I18n.__("sandra.integration.ibu.errors.description"),
                "/data/sandra/ibu/error",
                String.class),
        IBU_INTEGRATION_VERIFIER_ERROR("sandra.integration.ibu.verifier.errors",
                I18n.__("sandra.integration.ibu.verifier.errors.description"),
                "/data/sandra/ibu/error/verifier",
                String.class),
        IBU_INTEGRATION_OLDS("sandra.integration.ibu.olds",
                I18n.__("sandra.integration.ibu.olds.description"),
                "/data/sandra/ibu/olds",
                String.class),
        SANDRA_NAME("sandra.name",
                I18n.__("sandra.name.description"),
                "Sandra local",
                String.class),
        SANDRA_URL("sandra.url",
                I18n.__("sandra.url.description"),
                "/data/sandra/csv",
                String.class),
        SANDRA_EMAIL_HOST("sandra.email.host",
                I18n.__("sandra.email.host.description"),
                "smtp",
                String.class),
        /**
         * The port is declared as String, so its default is the text 25 rather than a number.
         */
        SANDRA_EMAIL_PORT("sandra.email.port",
                I18n.__("sandra.email.port.description"),
                "25",
                String.class),
        SANDRA_EMAIL_FROM("sandra.email.from",
                I18n.__("sandra.email.from.description"),
                "notifier@mailer.example",
                String.class),
        SANDRA_EMAIL_TO("sandra.email.to",
                I18n.__("sandra.email.to.description"),
                "admin@mailer.example",
                String.class),
        /**
         * The default is Locale.FRANCE.toString(), which gives the text fr_FR, while the option is
         * declared with type Locale rather than String.
         */
        LOCALE("sandra.locale",
                I18n.__("sandra.locale.description"),
                Locale.FRANCE.toString(),
                Locale.class),
        SANDRA_TOPIA_PROPERTIES("sandra.topia.properties",
                I18n.__("sandra.topia.properties.description"),
                "/etc/sandra-topia.properties", String.class),
        SANDRA_NOTE_DIR("sandra.note.dir",
                I18n.__("sandra.note.dir.descritption"),
                "/data/sandra/notes",
                String.class),
        GOOGLE_MAP_KEY("sandra.googlemap",
                I18n.__("sandra.googlemap.description"),
                "",
                String.class),
        SANDRA_VERSION("sandra.version",
                I18n.__("sandra.version.descition"),
                "0.0",
                String.class);

        /**
         * Fields are public and non-final, and each enum constant is one JVM-wide instance, so any
         * change to them is seen by every user of SandraOption.
         */
        public String key;

        public String description;

        public String defaultValue;

        public Class<?> type;

        /**
         * The constructor never sets this, so it stays false unless setTransient is called.
         */
        public boolean isTransient;

        /**
         * The constructor never sets this, so it stays false unless setFinal is called.
         */
        public boolean isFinal;

        /**
         * Enum constructors are implicitly private; the four values come straight from each
         * constant's declaration.
         */
        private SandraOption(String key, String description,
                String defaultValue, Class<?> type) {
            this.key = key;
            this.description = description;
            this.defaultValue = defaultValue;
            this.type = type;
        }

        public String getKey() {
            return key;
        }

        public Class<?> getType() {
            return type;
        }

        public String getDescription() {
            return description;
        }

        public String getDefaultValue() {
            return defaultValue;
        }

        public boolean isTransient() {
            return isTransient;
        }

        public boolean isFinal() {
            return isFinal;
        }

        /**
         * Changes the default on the shared constant for every later caller of getDefaultValue.
         */
        public void setDefaultValue(String defaultValue) {
            this.defaultValue = defaultValue;
        }

        public void setTransient(boolean isTransient) {
            this.isTransient = isTransient;
        }

        public void setFinal(boolean isFinal) {
            this.isFinal = isFinal;
        }

    }

}
