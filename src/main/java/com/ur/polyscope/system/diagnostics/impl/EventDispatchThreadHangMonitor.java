/*
 * Once it is the system event queue, every UI event's dispatch is timed with the wall clock around
 * the normal dispatch, and one that takes more than a second is logged with its duration and
 * event.
 */
package com.ur.polyscope.system.diagnostics.impl;

import com.ur.polyscope.java.logger.LogFactory;
import com.ur.polyscope.java.logger.Logger;

import java.awt.AWTEvent;
import java.awt.EventQueue;

/**
 * Event queue that logs each UI event whose dispatch took longer than a threshold.
 */
public class EventDispatchThreadHangMonitor extends EventQueue {

    private static final Logger LOG = LogFactory.createLogger(EventDispatchThreadHangMonitor.class);
    private static final long HANG_THRESHOLD_MILLIS = 1000;

    @Override
    protected void dispatchEvent(AWTEvent event) {
        long start = System.currentTimeMillis();
        super.dispatchEvent(event);
        long took = System.currentTimeMillis() - start;
        // A dispatch of exactly 1000 ms is not logged.
        if (took > HANG_THRESHOLD_MILLIS) {
            LOG.warn("UI thread hung for " + took + " ms dispatching " + event);
        }
    }
}
