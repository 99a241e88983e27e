package com.ur.polyscope.java.logger;

/**
 * Stand-in for the host application's log factory: one logger per class.
 */
public class LogFactory {

    public static Logger createLogger(Class<?> type) {
        return new Logger(java.util.logging.Logger.getLogger(type.getName()));
    }
}
