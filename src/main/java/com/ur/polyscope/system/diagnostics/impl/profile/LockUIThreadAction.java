package com.ur.polyscope.system.diagnostics.impl.profile;

import com.ur.dashboardserver.DashBoardAction;

import java.awt.EventQueue;
import java.util.concurrent.TimeUnit;

/**
 * Dashboard command lockUI: blocks the UI thread for the given number of seconds, to try the UI
 * watchers.
 */
public class LockUIThreadAction implements DashBoardAction {

    @Override
    public String getCommand() {
        return "lockUI";
    }

    @Override
    public String execute(String argument) {
        int seconds;
        try {
            seconds = Integer.parseInt(argument.trim());
        } catch (NumberFormatException e) {
            return "Usage: lockUI <seconds>";
        }
        EventQueue.invokeLater(() -> {
            try {
                TimeUnit.SECONDS.sleep(seconds);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        return "UI thread locked for " + seconds + " seconds";
    }
}
