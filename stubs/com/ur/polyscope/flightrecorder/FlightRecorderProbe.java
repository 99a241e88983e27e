package com.ur.polyscope.flightrecorder;

import com.ur.polyscope.flightrecorder.attachment.FlightRecorderAttachment;

import java.io.PrintStream;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the host application's flight recorder probe: a part of a flight recorder report.
 */
public interface FlightRecorderProbe {

    String getName();

    void write(PrintStream printStream);

    List<FlightRecorderAttachment> getFileAttachments();

    void start();

    void stop();

    Set<FlightRecorderTriggerType> getApplicableReportTypes();
}
