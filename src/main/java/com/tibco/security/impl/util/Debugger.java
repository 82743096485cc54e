/*
 * Sends the toolkit's debug text to an SLF4J logger through a static method; the class cannot be
 * instantiated.
 */
package com.tibco.security.impl.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Debug output of the security toolkit, through its logger.
 */
public class Debugger {
    private static final Logger logger = LoggerFactory.getLogger(Debugger.class);

    private Debugger() {
    }

    /**
     * Writes a debug message.
     *
     * @param message the message
     */
    public static void debugPrint(String message) {
        // The text appears only when debug level is enabled for this class's logger.
        logger.debug(message);
    }
}
