/*
 * Lets callers block the current thread for a set time at named points. Both the point list and
 * the duration come from system properties, which are read once when the class loads.
 */
package com.aldetra.util;

import java.util.Arrays;
import java.util.Locale;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;

public final class CriticalWindowDebug {
    /**
     * The property is split on commas, each value is trimmed and lowercased, and blanks are
     * dropped: " Tick, ,Commit" gives {tick, commit}.
     */
    private static final Set<String> POINTS = Arrays.stream(System.getProperty("aldetra.debugPausePoint", "")
            .split(","))
            .map(String::trim)
            .map(value -> value.toLowerCase(Locale.ROOT))
            .filter(value -> !value.isBlank())
            .collect(Collectors.toUnmodifiableSet());
    /**
     * A missing or non-numeric value gives 0, which turns off every pause.
     */
    private static final long PAUSE_MS = Long.getLong("aldetra.debugPauseMs", 0L);

    private CriticalWindowDebug() {}

    public static void pauseIfConfigured(String point, BlockPos pos) {
        // The duration test runs first, so with no duration the point is never lowercased.
        // Lowercasing the point makes the match ignore case.
        if (PAUSE_MS <= 0L || !POINTS.contains(point.toLowerCase(Locale.ROOT))) {
            return;
        }
        ModLog.warn("QIO-DEBUG pausing at point={} pos={} durationMs={}", point, pos, PAUSE_MS);
        try {
            Thread.sleep(PAUSE_MS);
        } catch (InterruptedException e) {
            // Sets the interrupt flag again, because catching the exception cleared it. The method
            // then logs and returns normally.
            Thread.currentThread().interrupt();
            ModLog.warn("QIO-DEBUG pause interrupted at point={} pos={}", point, pos);
        }
        ModLog.warn("QIO-DEBUG resumed at point={} pos={}", point, pos);
    }
}
