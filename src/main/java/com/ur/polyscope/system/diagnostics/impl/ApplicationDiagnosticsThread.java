package com.ur.polyscope.system.diagnostics.impl;

import com.ur.polyscope.system.diagnostics.Watcher;

import java.util.Set;

import javax.inject.Inject;

/**
 * Daemon thread that runs every bound Watcher once a second, from its construction on.
 */
public class ApplicationDiagnosticsThread extends Thread {

    private static final long CHECK_INTERVAL_MILLIS = 1000;

    private final Set<Watcher> watchers;

    @Inject
    public ApplicationDiagnosticsThread(Set<Watcher> watchers) {
        super("ApplicationDiagnosticsThread");
        this.watchers = watchers;
        setDaemon(true);
        start();
    }

    @Override
    public void run() {
        try {
            while (true) {
                watchers.forEach(Watcher::check);
                Thread.sleep(CHECK_INTERVAL_MILLIS);
            }
        } catch (InterruptedException e) {
            // interrupted: the diagnostics stop
        }
    }
}
