/*
 * Holds two byte counts fixed at construction and derives the percentage and the megabyte texts
 * from them on each call, formatting with Locale.ROOT so the decimal point does not depend on the
 * default locale.
 */
package com.ur.polyscope.system.diagnostics.impl.profile;

import java.util.Locale;

/**
 * Heap usage at one moment: used and maximum bytes, as numbers and as text.
 */
public class PolyscopeMemoryUsage {

    private static final double BYTES_PER_MB = 1024d * 1024d;

    private final long usedBytes;
    private final long maxBytes;

    public PolyscopeMemoryUsage(long usedBytes, long maxBytes) {
        this.usedBytes = usedBytes;
        this.maxBytes = maxBytes;
    }

    public double getPercentageMemoryUsed() {
        // Putting 100d first makes the division floating point; a maxBytes of 0 yields Infinity or
        // NaN rather than an exception.
        return 100d * usedBytes / maxBytes;
    }

    public String getPercentageMemoryUsedFormatted() {
        return String.format(Locale.ROOT, "%.1f%%", getPercentageMemoryUsed());
    }

    public String getCurrentUsedMemoryFormatted() {
        return formatMegabytes(usedBytes);
    }

    public String getMaxHeapSizeFormatted() {
        return formatMegabytes(maxBytes);
    }

    private static String formatMegabytes(long bytes) {
        return String.format(Locale.ROOT, "%.1f MB", bytes / BYTES_PER_MB);
    }
}
