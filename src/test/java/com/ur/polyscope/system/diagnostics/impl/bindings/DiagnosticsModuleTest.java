/*
 * Each test that reads settings first points settings.dir and user.home at a per-test temporary
 * folder and writes diagnostics.properties there. It then builds a fresh Guice injector through
 * DiagnosticsBinder.bind and, where services must run, calls load through a Builder. Dashboard
 * actions are looked up by command from the bound set, and log messages are captured through a
 * java.util.logging filter and awaited by prefix. UI timing is checked with an empty
 * invokeAndWait, which returns only after earlier queued events, including a lockUI sleep, have
 * run.
 */
package com.ur.polyscope.system.diagnostics.impl.bindings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Key;
import com.google.inject.TypeLiteral;
import com.ur.dashboardserver.DashBoardAction;
import com.ur.injection.Binder;
import com.ur.injection.Builder;
import com.ur.polyscope.flightrecorder.FlightRecorderProbe;
import com.ur.polyscope.flightrecorder.attachment.FlightRecorderAttachment;
import com.ur.polyscope.system.diagnostics.impl.EventDispatchThreadHangMonitor;
import com.ur.polyscope.system.diagnostics.impl.FailureReport;
import com.ur.polyscope.system.diagnostics.impl.profile.HeapDumpGenerator;
import com.ur.polyscope.system.diagnostics.impl.profile.HeapUsageWatcher;
import com.ur.polyscope.system.diagnostics.impl.profile.PolyscopeMemoryUsage;

import java.awt.EventQueue;
import java.awt.Toolkit;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The module's jobs, run through DiagnosticsBinder in a Guice injector as the host joins it.
 */
public class DiagnosticsModuleTest {

    /**
     * A fresh folder per test serves as both the settings folder and the home folder, so reports
     * and dumps from one test never reach another.
     */
    @Rule
    public TemporaryFolder home = new TemporaryFolder();

    /**
     * The same binder object binds every injector a test creates; the first test shows that its
     * bindings still follow the settings present at each bind.
     */
    private final DiagnosticsBinder module = new DiagnosticsBinder();

    @Test
    public void lockUIAndHangMonitorAreLoadedOnlyWhenTheirSettingsAreOn() throws Exception {
        settings("");
        // Taken before binding, so the check below can show that binding with both switches off
        // leaves the system event queue as it was.
        EventQueue queue = Toolkit.getDefaultToolkit().getSystemEventQueue();
        assertEquals(Set.of("profile"), actions(injector()).keySet());
        assertSame(queue, Toolkit.getDefaultToolkit().getSystemEventQueue());

        // With both switches on, lockUI joins the commands, and building the injector alone,
        // without load, already makes the hang monitor the system event queue.
        settings("enableLockableUI=true\nuiResponsivenessMonitorEnabled=true\n");
        assertEquals(Set.of("profile", "lockUI"), actions(injector()).keySet());
        assertTrue(Toolkit.getDefaultToolkit().getSystemEventQueue() instanceof EventDispatchThreadHangMonitor);
    }

    @Test
    public void blockedUIThreadGetsOneReportThatTheProbeAttaches() throws Exception {
        settings("enableLockableUI=true\n");
        Injector injector = injector();
        // Services are started through load before the UI is locked, so the watchers run during
        // the lock.
        module.load(new Builder(injector));
        actions(injector).get("lockUI").execute("5");
        // The queue dispatches in order, so this returns only once the earlier posted five-second
        // sleep has ended; five seconds exceeds UIBlockedWatcher's 2500 ms limit.
        EventQueue.invokeAndWait(() -> { });

        File reports = new File(FailureReport.getReportFolderPath());
        File[] written = reports.listFiles();
        // Exactly one file is expected, however long the block lasts, and its thread dump shows
        // the UI thread inside the sleeping lambda from LockUIThreadAction.
        assertEquals(1, written.length);
        assertTrue(Files.readString(written[0].toPath()).contains("LockUIThreadAction"));

        // A file not named after UIBlockedWatcher and a folder that is named after it are added;
        // the probe is expected to attach neither of them, only the one report.
        assertTrue(new File(reports, "other.txt").createNewFile());
        assertTrue(new File(reports, "UIBlockedWatcher_folder").mkdir());
        // The first bound probe is taken, which assumes the module binds just one probe.
        List<FlightRecorderAttachment> attachments = injector.getInstance(
                Key.get(new TypeLiteral<Set<FlightRecorderProbe>>() { })).iterator().next().getFileAttachments();
        assertEquals(1, attachments.size());
        assertEquals(written[0], attachments.get(0).getFile());
        assertEquals("gui-diagnostics", attachments.get(0).getFolder());
        assertEquals("text/plain; charset=utf-8", attachments.get(0).getMediaType());
    }

    @Test
    public void hangMonitorLogsOnlyASlowEvent() throws Exception {
        settings("enableLockableUI=true\nuiResponsivenessMonitorEnabled=true\n");
        DashBoardAction lockUI = actions(injector()).get("lockUI");
        // Capture starts after the injector is built, because the hang monitor's logger must
        // already exist for this filter to catch its message.
        BlockingQueue<String> log = log(EventDispatchThreadHangMonitor.class);
        EventQueue.invokeLater(() -> { });
        // A two-second lock makes one dispatch take at least 2000 ms, over the 1000 ms threshold.
        lockUI.execute("2");
        String message = await(log, "UI thread hung for ");
        // Splitting "UI thread hung for 2003 ms dispatching ..." on spaces puts the duration at
        // index 4.
        assertTrue(message, Integer.parseInt(message.split(" ")[4]) >= 2000);
    }

    @Test
    public void lockUIHoldsTheUIThreadForItsSecondsAndRefusesABadArgument() throws Exception {
        settings("enableLockableUI=true\n");
        DashBoardAction lockUI = actions(injector()).get("lockUI");
        // A non-number gets the usage text back and posts nothing to the UI thread.
        assertEquals("Usage: lockUI <seconds>", lockUI.execute("soon"));
        long start = System.nanoTime();
        // The reply comes at once; the empty invokeAndWait that follows then proves the UI thread
        // was held for at least the one second.
        assertEquals("UI thread locked for 1 seconds", lockUI.execute("1"));
        EventQueue.invokeAndWait(() -> { });
        assertTrue(System.nanoTime() - start >= TimeUnit.SECONDS.toNanos(1));
    }

    @Test
    public void heapUsageWatcherDumpsOnceAndKeepsOnlyTheNewestEarlierDump() throws Exception {
        settings("heapDumpTrigger=0\nheapDumpInterval=300\n");
        // Two earlier dumps, one and two days old, sit in the home folder; the test expects the
        // watcher to delete the older one and keep the newer one.
        File oldest = earlierDump("heapUsage_oldest.hprof", 2);
        File newest = earlierDump("heapUsage_newest.hprof", 1);
        // The watcher is created through the Builder alone, without load.
        new Builder(injector()).get(HeapUsageWatcher.class);
        await(log(HeapDumpGenerator.class), "Heap dump generated at");
        Thread.sleep(1500); // later checks in this time fall within the one-day interval

        // Two .hprof files must remain, the new dump and the newer earlier one, which shows that
        // one dump was made and the oldest was removed.
        String[] dumps = home.getRoot().list((dir, name) -> name.endsWith(".hprof"));
        assertEquals(Arrays.toString(dumps), 2, dumps.length);
        assertTrue(newest.exists());
        assertFalse(oldest.exists());
    }

    @Test
    public void memoryUsageIsGivenAsPercentageAndMegabytes() {
        // 1572864 is 1.5 × 1048576 and 4718592 is 4.5 × 1048576, so the percentage is 1.5 / 4.5 =
        // 33.33 and both megabyte texts come out exact.
        PolyscopeMemoryUsage usage = new PolyscopeMemoryUsage(1572864, 4718592);
        assertEquals(33.333, usage.getPercentageMemoryUsed(), 0.001);
        assertEquals("33.3%", usage.getPercentageMemoryUsedFormatted());
        assertEquals("1.5 MB", usage.getCurrentUsedMemoryFormatted());
        assertEquals("4.5 MB", usage.getMaxHeapSizeFormatted());
    }

    @Test
    public void profileRepliesWithTheHeapUsage() throws Exception {
        settings("");
        String reply = actions(injector()).get("profile").execute("");
        // Only the shape is checked, because live heap figures vary: one decimal place each, with
        // a point as separator.
        assertTrue(reply, reply.matches("Heap usage: \\d+\\.\\d% \\(\\d+\\.\\d MB of \\d+\\.\\d MB\\)"));
    }

    /**
     * Both properties point at the test's folder, settings.dir for the settings file and user.home
     * for failure reports; system properties are global to the JVM, so this must run before
     * anything reads them.
     */
    private void settings(String text) throws IOException {
        Files.writeString(home.getRoot().toPath().resolve("diagnostics.properties"), text);
        System.setProperty("settings.dir", home.getRoot().getPath());
        System.setProperty("user.home", home.getRoot().getPath());
    }

    private Injector injector() {
        // A new injector per call, so its bindings reflect the settings file as it is now.
        return Guice.createInjector(binder -> module.bind(new Binder(binder)));
    }

    private static Map<String, DashBoardAction> actions(Injector injector) {
        // Keyed by command; Collectors.toMap throws IllegalStateException if two bound actions
        // share a command.
        return injector.getInstance(Key.get(new TypeLiteral<Set<DashBoardAction>>() { })).stream()
                .collect(Collectors.toMap(DashBoardAction::getCommand, action -> action));
    }

    private File earlierDump(String name, int daysAgo) throws IOException {
        File dump = home.newFile(name);
        // setLastModified returns false when the time could not be set, and the age-based
        // expectations of the heap test would then mean nothing.
        assertTrue(dump.setLastModified(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(daysAgo)));
        return dump;
    }

    /**
     * The messages of a class whose logger is already created; the filter records each and lets it pass.
     */
    private static BlockingQueue<String> log(Class<?> type) {
        BlockingQueue<String> messages = new LinkedBlockingQueue<>();
        // java.util.logging returns the same named logger that LogFactory wrapped, so the class's
        // own messages reach this filter; add on an unbounded LinkedBlockingQueue always returns
        // true.
        Logger.getLogger(type.getName()).setFilter(record -> messages.add(record.getMessage()));
        return messages;
    }

    private static String await(BlockingQueue<String> log, String start) throws InterruptedException {
        String message;
        do {
            // Each poll waits up to ten seconds, messages with another prefix are skipped, and ten
            // seconds with no message fails the test.
            message = log.poll(10, TimeUnit.SECONDS);
            assertTrue("no log message " + start, message != null);
        } while (!message.startsWith(start));
        return message;
    }
}
