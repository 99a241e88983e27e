/*
 * Answers the module's two boolean switches by reading diagnostics.properties anew on each call,
 * so a changed file counts at the next query.
 */
package com.ur.polyscope.system.diagnostics.impl;

import com.ur.lang.persist.WriteableModuleSettings;
import com.ur.util.NiceProperties;

/**
 * Switches of the diagnostics module, read from diagnostics.properties; both are off when absent.
 */
public class Settings {

    public static boolean enableLockableUI() {
        return getDiagnosticsProperties().getBoolean("enableLockableUI", false);
    }

    public static boolean getUIResponsivenessMonitorEnabled() {
        return getDiagnosticsProperties().getBoolean("uiResponsivenessMonitorEnabled", false);
    }

    /**
     * A new settings object per call means no cached values; the tests rely on this when they
     * rewrite the file between injectors.
     */
    private static NiceProperties getDiagnosticsProperties() {
        return new WriteableModuleSettings("diagnostics.properties").properties();
    }
}
