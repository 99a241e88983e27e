package com.ur.polyscope.system.diagnostics.impl;

import com.ur.polyscope.system.diagnostics.Watcher;

import java.awt.EventQueue;

/**
 * Watches that the UI thread runs what is posted to it, and writes one failure report with every
 * thread's stack for each stretch in which it is blocked.
 */
public class UIBlockedWatcher implements Watcher {

    private static final long BLOCKED_MILLIS = 2500;

    private volatile boolean postedHasRun = true;
    private long postedAt;
    private boolean reported;

    @Override
    public void check() {
        if (postedHasRun) {
            postedHasRun = false;
            reported = false;
            postedAt = System.currentTimeMillis();
            EventQueue.invokeLater(() -> postedHasRun = true);
        } else if (!reported && System.currentTimeMillis() - postedAt > BLOCKED_MILLIS) {
            reported = true;
            FailureReport.write(UIBlockedWatcher.class, threadDump());
        }
    }

    private static String threadDump() {
        StringBuilder text = new StringBuilder("UI thread blocked for more than " + BLOCKED_MILLIS + " ms\n");
        Thread.getAllStackTraces().forEach((thread, stack) -> {
            text.append('\n').append(thread.getName()).append('\n');
            for (StackTraceElement element : stack) {
                text.append("\tat ").append(element).append('\n');
            }
        });
        return text.toString();
    }
}
