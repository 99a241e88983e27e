package com.ur.polyscope.system.diagnostics;

/**
 * One diagnostics check, run again and again by the application diagnostics thread.
 */
public interface Watcher {

    void check();
}
