package com.ur.util;

import java.util.Properties;

/**
 * Stand-in for the host application's properties: typed reads with a default for a missing key.
 */
public class NiceProperties extends Properties {

    public boolean getBoolean(String key, boolean defaultValue) {
        return Boolean.parseBoolean(getProperty(key, String.valueOf(defaultValue)).trim());
    }

    public long getLong(String key, long defaultValue) {
        return Long.parseLong(getProperty(key, String.valueOf(defaultValue)).trim());
    }

    public double getDouble(String key, double defaultValue) {
        return Double.parseDouble(getProperty(key, String.valueOf(defaultValue)).trim());
    }
}
