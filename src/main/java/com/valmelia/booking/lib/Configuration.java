/*
 * Reads key-value settings from a classpath resource once, on the first getInstance call, and
 * answers each lookup with the caller's default when the key is absent.
 */
package com.valmelia.booking.lib;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The application's settings, read once from settings.properties, which ships with the main code.
 */
public class Configuration {

    private static final String SETTINGS = "/settings.properties";

    private static Configuration instance;

    private final Properties properties = new Properties();

    private Configuration() {
        // getResourceAsStream gives null when the resource is absent; the properties then stay
        // empty and every getter returns its default, while a read failure stops construction.
        try (InputStream in = Configuration.class.getResourceAsStream(SETTINGS)) {
            if (in != null) {
                properties.load(in);
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + SETTINGS, e);
        }
    }

    /**
     * Synchronized so that two first callers cannot each build an instance.
     */
    public static synchronized Configuration getInstance() {
        if (instance == null) {
            instance = new Configuration();
        }
        return instance;
    }

    public String getString(String key, String defaultValue) {
        return properties.getProperty(key, defaultValue);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        String value = properties.getProperty(key);
        // The value is trimmed, then parsed case-insensitively: " TRUE " gives true, "yes" gives
        // false.
        return value == null ? defaultValue : Boolean.parseBoolean(value.trim());
    }
}
