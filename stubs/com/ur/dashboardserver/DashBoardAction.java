package com.ur.dashboardserver;

/**
 * Stand-in for the host application's dashboard server contract: one text command and its reply.
 */
public interface DashBoardAction {

    String getCommand();

    String execute(String argument);
}
