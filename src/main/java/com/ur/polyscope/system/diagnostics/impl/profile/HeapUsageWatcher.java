/*
 * Periodically compares heap usage against a configurable percentage and asks a HeapDumpGenerator
 * for a dump when that percentage is reached. The constructor builds a generator that writes
 * heapUsage dumps into the user's home folder at most once a day, then calls start, so creating
 * the watcher begins monitoring. start schedules a HeapUsageTask on a new Timer. On each run the
 * task reads the current usage from Profiling, logs a warning and calls execute on the shared
 * generator.
 */
package com.ur.polyscope.system.diagnostics.impl.profile;

import com.ur.lang.persist.WriteableModuleSettings;
import com.ur.polyscope.java.logger.LogFactory;
import com.ur.polyscope.java.logger.Logger;
import com.ur.util.NiceProperties;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.Timer;
import java.util.TimerTask;

import javax.inject.Inject;

/**
 * Watches the current Heap usage and initiates a heap dump if the heap usage percentage reaches the configured threshold
 */
public class HeapUsageWatcher {

    private static final Logger LOG = LogFactory.createLogger(HeapUsageWatcher.class);

    private final Profiling profiling;
    private final HeapDumpGenerator heapDumpGenerator;

    @Inject
    public HeapUsageWatcher(Profiling profiling) {
        this.profiling = profiling;
        this.heapDumpGenerator = new HeapDumpGenerator(Paths.get(System.getProperty("user.home")), "heapUsage", Duration.ofDays(1));
        start();
    }

    public void start() {
        HeapUsageTask heapMonitoring = new HeapUsageTask(profiling, heapDumpGenerator);
        long heapDumpInterval = getHeapDumpInterval();
        LOG.info("Starting heap usage watcher");
        Timer timer = new Timer();
        // The configured interval, in milliseconds, is both the first delay and the period; a zero
        // or negative value makes scheduleAtFixedRate throw IllegalArgumentException. Each call to
        // start creates another Timer and task.
        timer.scheduleAtFixedRate(heapMonitoring, heapDumpInterval, heapDumpInterval);
    }

    private static long getHeapDumpInterval() {
        return getDiagnosticsProperties().getLong("heapDumpInterval", 600000L); // 10 minutes
    }

    private static NiceProperties getDiagnosticsProperties() {
        return new WriteableModuleSettings("diagnostics.properties").properties();
    }

    private static class HeapUsageTask extends TimerTask {

        private final Profiling profiling;
        private final HeapDumpGenerator heapDumpGenerator;

        public HeapUsageTask(Profiling profiling, HeapDumpGenerator heapDumpGenerator) {
            this.profiling = profiling;
            this.heapDumpGenerator = heapDumpGenerator;
        }

        @Override
        public void run() {
            PolyscopeMemoryUsage polyscopeMemoryUsage = profiling.getPolyscopeMemoryUsage();

            if (polyscopeMemoryUsage.getPercentageMemoryUsed() >= getHeapThresholdPercentage()) {
                // heap is running high, generate a heap dump
                String heapWarning = String.format("Heap is at %s (%s of %s used)",
                        polyscopeMemoryUsage.getPercentageMemoryUsedFormatted(),
                        polyscopeMemoryUsage.getCurrentUsedMemoryFormatted(),
                        polyscopeMemoryUsage.getMaxHeapSizeFormatted());
                LOG.warn(heapWarning);

                heapDumpGenerator.execute();
            }
        }

        private static double getHeapThresholdPercentage() {
            // The threshold is fetched through a new settings object on every run and compared,
            // greater-or-equal, against the usage percentage.
            return getDiagnosticsProperties().getDouble("heapDumpTrigger", 110d);
        }
    }
}
