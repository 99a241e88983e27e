/*
 * Each report goes to its own file, named by the reporter's simple name and the UTC time, in a
 * folder under user.home that is created when missing; both success and failure are logged.
 */
package com.ur.polyscope.system.diagnostics.impl;

import com.ur.polyscope.java.logger.LogFactory;
import com.ur.polyscope.java.logger.Logger;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

/**
 * Writes failure reports as text files named after the reporting class into the failure_reports
 * folder of the user's home.
 */
public class FailureReport {

    private static final Logger LOG = LogFactory.createLogger(FailureReport.class);
    /**
     * Time runs only to the second, so two reports from one class within the same second get one
     * name, and the later one overwrites the earlier.
     */
    private static final DateTimeFormatter TIMESTAMP =
            DateTimeFormatter.ofPattern("yyyy-MM-dd_HH-mm-ss").withZone(ZoneOffset.UTC);

    public static String getReportFolderPath() {
        return Paths.get(System.getProperty("user.home"), "failure_reports").toString();
    }

    public static void write(Class<?> reporter, String text) {
        Path file = Paths.get(getReportFolderPath(),
                reporter.getSimpleName() + "_" + TIMESTAMP.format(Instant.now()) + ".txt");
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file, text);
            LOG.warn("Failure report written to " + file);
        } catch (IOException e) {
            // An IOException is logged, not thrown, so the calling watcher carries on.
            LOG.error("Could not write failure report " + file + ": " + e.getMessage());
        }
    }
}
