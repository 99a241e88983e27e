package com.ur.polyscope.flightrecorder.attachment;

import java.io.File;

/**
 * Stand-in for the host application's report attachment: a file, the report folder it goes into
 * and its media type.
 */
public class FlightRecorderAttachment {

    private final File file;
    private final String folder;
    private final String mediaType;

    public FlightRecorderAttachment(File file, String folder, String mediaType) {
        this.file = file;
        this.folder = folder;
        this.mediaType = mediaType;
    }

    public File getFile() {
        return file;
    }

    public String getFolder() {
        return folder;
    }

    public String getMediaType() {
        return mediaType;
    }
}
