/*
 * Stand-in for the utility class of the same name, which no registry serves.
 */
package org.melravel.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.Properties;

import org.apache.commons.lang3.LocaleUtils;

/**
 * Options read, from lowest to highest priority, from the defaults of an OptionDef enum, the
 * given properties, the configuration file, and the command line ("--key value" or "key=value").
 * The configuration file is the given name, else the option config.file; it is looked for as a
 * path, then on the class path.
 */
public class ApplicationConfig {

    /** Declares one option of the application. */
    public interface OptionDef {

        String getKey();

        Class<?> getType();

        String getDescription();

        String getDefaultValue();

        boolean isTransient();

        boolean isFinal();

        void setDefaultValue(String defaultValue);

        void setTransient(boolean isTransient);

        void setFinal(boolean isFinal);
    }

    public static final String CONFIG_FILE = "config.file";

    protected Properties options = new Properties();

    protected String configFileName;

    public ApplicationConfig(Class<? extends OptionDef> optionClass, Object unused, Properties defaults,
            String configFileName) {
        for (OptionDef option : optionClass.getEnumConstants()) {
            if (option.getDefaultValue() != null) {
                options.setProperty(option.getKey(), option.getDefaultValue());
            }
        }
        if (defaults != null) {
            options.putAll(defaults);
        }
        this.configFileName = configFileName;
    }

    public void parse(String... args) throws ArgumentsParserException {
        Properties command = new Properties();
        for (int i = 0; args != null && i < args.length; i++) {
            if (args[i].startsWith("--") && i + 1 < args.length) {
                command.setProperty(args[i].substring(2), args[++i]);
            } else if (args[i].contains("=")) {
                command.setProperty(args[i].substring(0, args[i].indexOf('=')), args[i].substring(args[i].indexOf('=') + 1));
            }
        }
        String name = command.getProperty(CONFIG_FILE,
                configFileName != null ? configFileName : options.getProperty(CONFIG_FILE));
        if (name != null) {
            try (InputStream in = new File(name).isFile() ? new FileInputStream(name)
                    : Thread.currentThread().getContextClassLoader().getResourceAsStream(name)) {
                if (in == null) {
                    throw new IOException("No configuration file " + name);
                }
                options.load(in);
            } catch (IOException e) {
                options.putAll(command);
                throw new ArgumentsParserException("Can't read " + name, e);
            }
        }
        options.putAll(command);
    }

    /** The value of the key, declared as an option or not; null when unset. */
    public String getOption(String key) {
        return options.getProperty(key);
    }

    public Locale getOptionAsLocale(String key) {
        String value = getOption(key);
        return value == null ? null : LocaleUtils.toLocale(value);
    }

    public void setOption(String key, String value) {
        options.setProperty(key, value);
    }
}
