/*
 * Shared logger that puts "[AldeTra] " before every message and hands it, with its arguments, to
 * SLF4J at the matching level.
 */
package com.aldetra.util;

import com.mojang.logging.LogUtils;

import org.slf4j.Logger;

public final class ModLog {
    private static final Logger LOGGER = LogUtils.getLogger();

    private ModLog() {
    }

    public static void info(String message, Object... args) {
        // The prefix becomes part of the pattern, so the {} markers in message still pair with
        // args in order.
        LOGGER.info("[AldeTra] " + message, args);
    }

    public static void warn(String message, Object... args) {
        LOGGER.warn("[AldeTra] " + message, args);
    }

    public static void error(String message, Object... args) {
        LOGGER.error("[AldeTra] " + message, args);
    }

    public static void debug(String message, Object... args) {
        LOGGER.debug("[AldeTra] " + message, args);
    }
}
