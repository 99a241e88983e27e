package com.ur.polyscope.flightrecorder.attachment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the host application's attachment collector: gathers a probe's attachments.
 */
public class AttachmentCollector {

    private final FlightRecorderAttachmentFactory factory;
    private final List<FlightRecorderAttachment> attachments = new ArrayList<>();

    public AttachmentCollector(FlightRecorderAttachmentFactory factory) {
        this.factory = factory;
    }

    public void collect(File file, String folder, String mediaType) {
        attachments.add(factory.create(file, folder, mediaType));
    }

    public List<FlightRecorderAttachment> asList() {
        return attachments;
    }
}
