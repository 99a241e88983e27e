package com.ur.lang.persist;

import com.ur.util.NiceProperties;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;

/**
 * Stand-in for the host application's module settings: a properties file in the folder named by
 * the system property settings.dir, else user.home.
 */
public class WriteableModuleSettings {

    private final String fileName;

    public WriteableModuleSettings(String fileName) {
        this.fileName = fileName;
    }

    public NiceProperties properties() {
        NiceProperties properties = new NiceProperties();
        File file = new File(System.getProperty("settings.dir", System.getProperty("user.home")), fileName);
        if (file.isFile()) {
            try (Reader reader = new FileReader(file)) {
                properties.load(reader);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return properties;
    }
}
