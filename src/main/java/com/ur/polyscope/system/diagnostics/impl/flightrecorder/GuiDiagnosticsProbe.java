/*
 * Flight recorder probe that writes no text of its own but attaches the UI blocked watcher's log
 * files from the failure report folder to every report. getFileAttachments builds a fresh
 * collector on each call and scans the folder for regular files whose names begin with the
 * watcher's simple class name. It returns them as plain UTF-8 text attachments under one folder
 * name. start, stop and write do nothing, so the probe keeps no state beyond the injected factory.
 */
package com.ur.polyscope.system.diagnostics.impl.flightrecorder;

import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.google.common.net.MediaType;
import com.ur.polyscope.flightrecorder.FlightRecorderProbe;
import com.ur.polyscope.flightrecorder.FlightRecorderTriggerType;
import com.ur.polyscope.flightrecorder.attachment.AttachmentCollector;
import com.ur.polyscope.flightrecorder.attachment.FlightRecorderAttachment;
import com.ur.polyscope.flightrecorder.attachment.FlightRecorderAttachmentFactory;
import com.ur.polyscope.system.diagnostics.impl.FailureReport;
import com.ur.polyscope.system.diagnostics.impl.UIBlockedWatcher;

import java.io.File;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Collection;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;

public class GuiDiagnosticsProbe implements FlightRecorderProbe {

    /**
     * Folder name that the attached log files are grouped under, passed to the collector with each
     * file.
     */
    private static final String TARGET_DEBUG_LOGS_FOLDER_NAME = "gui-diagnostics";

    private final FlightRecorderAttachmentFactory attachmentFactory;

    @Inject
    public GuiDiagnosticsProbe(FlightRecorderAttachmentFactory attachmentFactory) {
        this.attachmentFactory = attachmentFactory;
    }

    @Override
    public String getName() {
        return "GUI Diagnostics";
    }

    @Override
    public void write(PrintStream printStream) {

    }

    @Override
    public List<FlightRecorderAttachment> getFileAttachments() {
        AttachmentCollector collector = new AttachmentCollector(attachmentFactory);
        addLogFilesForClass(collector, UIBlockedWatcher.class);
        return collector.asList();
    }

    private void addLogFilesForClass(AttachmentCollector collector, Class<?> clazz) {
        // listFiles returns null when the folder is missing or unreadable; that case adds nothing,
        // so the returned list is empty.
        File[] files = new File(FailureReport.getReportFolderPath()).listFiles();
        if (files != null) {
            Collection<File> logFiles = Collections2.filter(Arrays.asList(files), new Predicate<File>() {
                @Override
                public boolean apply(File file) {
                    // A case-sensitive prefix test: for UIBlockedWatcher, a file named
                    // UIBlockedWatcher_1.log is taken, while a subfolder of that name is skipped.
                    return file.isFile() && file.getName().startsWith(clazz.getSimpleName());
                }
            });

            for (File eachFile : logFiles) {
                collector.collect(eachFile, TARGET_DEBUG_LOGS_FOLDER_NAME, MediaType.PLAIN_TEXT_UTF_8.toString());
            }
        }
    }

    @Override
    public void start() {
    }

    @Override
    public void stop() {
    }

    @Override
    public Set<FlightRecorderTriggerType> getApplicableReportTypes() {
        // Returning every trigger type makes these attachments part of all report kinds.
        return EnumSet.allOf(FlightRecorderTriggerType.class);
    }
}
