package com.ur.polyscope.flightrecorder;

/**
 * Stand-in for the host application's flight recorder triggers: what made a report be written.
 */
public enum FlightRecorderTriggerType {
    USER_REQUEST
}
