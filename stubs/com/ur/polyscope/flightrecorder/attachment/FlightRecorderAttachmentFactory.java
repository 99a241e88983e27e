package com.ur.polyscope.flightrecorder.attachment;

import java.io.File;

/**
 * Stand-in for the host application's attachment factory.
 */
public class FlightRecorderAttachmentFactory {

    public FlightRecorderAttachment create(File file, String folder, String mediaType) {
        return new FlightRecorderAttachment(file, folder, mediaType);
    }
}
