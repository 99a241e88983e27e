/*
 * Writes HotSpot heap dumps into one folder, at most once per configured interval, and keeps old
 * dumps from piling up there. execute first asks the throttle, which records the current time in
 * lastGenerated whenever it grants a dump. It then deletes all but the newest existing dump with
 * the same prefix. Finally it starts a background thread that writes a new timestamped .hprof
 * file. Whether only live objects are dumped is read from the diagnostics properties on each dump.
 */
package com.ur.polyscope.system.diagnostics.impl.profile;

import com.sun.management.HotSpotDiagnosticMXBean;
import com.ur.lang.persist.WriteableModuleSettings;
import com.ur.polyscope.java.logger.LogFactory;
import com.ur.polyscope.java.logger.Logger;
import com.ur.util.NiceProperties;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Comparator;
import java.util.concurrent.atomic.AtomicReference;

public class HeapDumpGenerator {

    private static final String HEAP_DUMP_LIVE = "heapDumpLive";
    private static final Logger LOG = LogFactory.createLogger(HeapDumpGenerator.class);
    private static final int MAX_HEAP_DUMPS = 2;
    private static final String HEAP_FILE_EXTENSION = ".hprof";

    /**
     * Time of the last granted dump; null until the first call to execute, which is always
     * allowed.
     */
    private final AtomicReference<Instant> lastGenerated = new AtomicReference<>(null);
    private final Path heapDumpPath;
    private final String prefixName;
    private final Duration timeBetweenHeapDumps;
    private final HotSpotDiagnosticMXBean diagnosticMXBean;

    public HeapDumpGenerator(Path heapDumpPath, String prefixName, Duration timeBetweenHeapDumps) {
        this(ManagementFactory.getPlatformMXBean(HotSpotDiagnosticMXBean.class),
                heapDumpPath, prefixName, timeBetweenHeapDumps);
    }

    /**
     * Lets code in the same package supply the diagnostic bean instead of the platform one.
     */
    HeapDumpGenerator(HotSpotDiagnosticMXBean diagnosticMXBean, Path heapDumpPath, String prefixName,
                      Duration timeBetweenHeapDumps) {
        this.heapDumpPath = heapDumpPath;
        this.prefixName = prefixName;
        this.timeBetweenHeapDumps = timeBetweenHeapDumps;
        this.diagnosticMXBean = diagnosticMXBean;
    }

    public void execute() {
        if (allowToGenerate()) {
            removeOldHeapDumps();
            generateHeapDump();
        }
    }

    private boolean allowToGenerate() {
        Instant lastGeneratedAt = lastGenerated.get();
        if (lastGeneratedAt == null) {
            // not generated since application startup, we allow it now
            lastGenerated.set(Instant.now());
            return true;
        }

        return isEnoughTimeSinceLastHeapDump(lastGeneratedAt);
    }

    private boolean isEnoughTimeSinceLastHeapDump(Instant lastGeneratedAt) {
        // Example with a one-day interval: after a dump granted at 10:00, a call at 09:00 the next
        // day compares against 09:00 the day before and fails. A call at 10:01 passes and becomes
        // the new reference time.
        Instant heapDumpTimeThrottle = Instant.now().minus(timeBetweenHeapDumps);
        if (lastGeneratedAt.isBefore(heapDumpTimeThrottle)) {
            lastGenerated.set(Instant.now());
            return true;
        }

        return false;
    }

    private void generateHeapDump() {
        Path filePath = generateFileName(prefixName);
        // The dump runs on its own thread so execute returns at once. Errors, including the
        // IOException dumpHeap throws when the target file already exists, are only logged.
        Thread heapDumpThread = new Thread(() -> {
            try {
                diagnosticMXBean.dumpHeap(filePath.toString(), isHeapDumpLive());
                LOG.warn("Heap dump generated at: " + filePath);
            } catch (Exception e) {
                LOG.error("Error occurred while generating heap dump: " + e.getMessage());
            }
        }, "HeapDumper");
        heapDumpThread.setPriority(Thread.MAX_PRIORITY);
        heapDumpThread.start();
    }

    private void removeOldHeapDumps() {
        File homeDir = heapDumpPath.toFile();

        // The prefix may appear anywhere in the name, not only at the start.
        File[] files = homeDir.listFiles((dir, name) -> name.contains(prefixName) && name.endsWith(HEAP_FILE_EXTENSION));

        // With no matching dump, or only one, there is nothing to delete; listFiles gives null if
        // the folder is missing or unreadable.
        if (files == null || files.length <= 1) {
            return;
        }
        deleteOldFiles(sortFilesByLastModifiedAsc(files));
    }

    private void deleteOldFiles(File[] files) {
        // delete files, leaving the most recent one
        int filesToDelete = files.length - 1;
        // The array is sorted oldest first, so removing the first length minus one entries keeps
        // only the newest. With three dumps, two are removed, and once the new dump is written two
        // remain. A failed delete is logged and the loop goes on.
        for (int i = 0; i < filesToDelete; i++) {
            try {
                Files.delete(files[i].toPath());
                LOG.warn("Deleted old heap dump file: " + files[i].getName());
            } catch (Exception e) {
                LOG.error("Failed to delete old heap dump file: " + files[i].getName() + " - " + e.getMessage());
            }
        }
    }

    private static File[] sortFilesByLastModifiedAsc(File[] files) {
        // Sorting a copy leaves the caller's array untouched.
        File[] sortedFiles = files.clone();
        Arrays.sort(sortedFiles, Comparator.comparingLong(File::lastModified));
        return sortedFiles;
    }

    private Path generateFileName(String prefixName) {
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd_HH-mm-ss");
        // The timestamp is formatted in UTC, so names are independent of the machine's zone. For
        // prefix heapUsage, the name is heapUsage_ followed by year-month-day_hour-minute-second
        // and .hprof.
        String timestamp = formatter.format(Instant.now().atZone(ZoneOffset.UTC));
        return heapDumpPath.resolve(prefixName + "_" + timestamp + HEAP_FILE_EXTENSION);
    }

    private static NiceProperties getDiagnosticsProperties() {
        return new WriteableModuleSettings("diagnostics.properties").properties();
    }

    private static boolean isHeapDumpLive() {
        // default is true, dumping only live objects
        return getDiagnosticsProperties().getBoolean(HEAP_DUMP_LIVE, true);
    }
}
