/*
 * Holds the translation keys for player messages, each made by putting "aldetra." before a path,
 * and turns a key plus arguments into a chat Component.
 */
package com.aldetra.util;

import net.minecraft.network.chat.Component;

public final class LangKeys {
    /**
     * Each constant is built by key() when the class loads, so this one is
     * "aldetra.message.no_qio_frequency".
     */
    public static final String NO_QIO_FREQUENCY = key("message.no_qio_frequency");
    public static final String INVALID_AMOUNT = key("message.invalid_amount");
    public static final String UNABLE_TO_PLAN = key("message.unable_to_plan");
    public static final String NO_VALID_RECIPE = key("message.no_valid_recipe");
    public static final String NO_RESOLVABLE_VARIANT = key("message.no_resolvable_variant");
    public static final String MISSING_MATERIALS = key("message.missing_materials");
    public static final String RECIPE_CYCLE = key("message.recipe_cycle");
    public static final String PLANNER_OVER_BUDGET = key("message.planner_over_budget");
    public static final String EXECUTION_FAILED = key("message.execution_failed");
    public static final String JOB_REPLANNED_QIO_CHANGED = key("message.job_replanned_qio_changed");
    public static final String JOB_CANCELLED = key("message.job_cancelled");
    public static final String QUEUE_FULL = key("message.queue_full");
    public static final String DUPLICATE_JOB = key("message.duplicate_job");
    public static final String JOB_PLANNING = key("message.job_planning");
    public static final String JOB_COMPLETED = key("message.job_completed");

    private LangKeys() {
    }

    /**
     * Only adds the prefix and does not check the path, so callers pass just the part after
     * "aldetra.".
     */
    public static String key(String path) {
        return "aldetra." + path;
    }

    /**
     * Passes the key and the args array straight to Component.m_237110_ and returns what it gives
     * back.
     */
    public static Component translate(String key, Object... args) {
        return Component.m_237110_(key, args);
    }
}
