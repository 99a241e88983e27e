/*
 * Takes the heap figures from the platform memory MXBean at call time and wraps them.
 */
package com.ur.polyscope.system.diagnostics.impl.profile;

import java.lang.management.ManagementFactory;
import java.lang.management.MemoryUsage;

/**
 * Reads this JVM's heap usage.
 */
public class Profiling {

    public PolyscopeMemoryUsage getPolyscopeMemoryUsage() {
        MemoryUsage heap = ManagementFactory.getMemoryMXBean().getHeapMemoryUsage();
        // getMax is -1 when the maximum is undefined, and that value is passed on unchanged.
        return new PolyscopeMemoryUsage(heap.getUsed(), heap.getMax());
    }
}
