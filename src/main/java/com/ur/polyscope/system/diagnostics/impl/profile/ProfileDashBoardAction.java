/*
 * Answers the profile command by taking a fresh heap snapshot from the injected Profiling and
 * formatting it; the argument is ignored.
 */
package com.ur.polyscope.system.diagnostics.impl.profile;

import com.ur.dashboardserver.DashBoardAction;

import javax.inject.Inject;

/**
 * Dashboard command profile: replies with the heap usage now.
 */
public class ProfileDashBoardAction implements DashBoardAction {

    private final Profiling profiling;

    @Inject
    public ProfileDashBoardAction(Profiling profiling) {
        this.profiling = profiling;
    }

    @Override
    public String getCommand() {
        return "profile";
    }

    @Override
    public String execute(String argument) {
        PolyscopeMemoryUsage usage = profiling.getPolyscopeMemoryUsage();
        // For 1.5 MB used of 4.5 MB the reply is Heap usage: 33.3% (1.5 MB of 4.5 MB).
        return String.format("Heap usage: %s (%s of %s)", usage.getPercentageMemoryUsedFormatted(),
                usage.getCurrentUsedMemoryFormatted(), usage.getMaxHeapSizeFormatted());
    }
}
