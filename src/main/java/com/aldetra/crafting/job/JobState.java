/*
 * Lists the lifecycle states of an auto-craft job, with a check for the end states and a
 * translation key for each state.
 */
package com.aldetra.crafting.job;

import com.aldetra.util.LangKeys;

public enum JobState {
    QUEUED,
    PLANNED,
    BLOCKED,
    RUNNING,
    COMPLETED,
    FAILED,
    CANCELLED;

    /**
     * COMPLETED, FAILED and CANCELLED are the end states, while QUEUED, PLANNED, BLOCKED and
     * RUNNING are not.
     */
    public boolean isTerminal() {
        return this == COMPLETED || this == FAILED || this == CANCELLED;
    }

    public String translationKey() {
        // This switch expression has no default branch and covers every constant, so adding a
        // state without a case here fails to compile.
        return switch (this) {
            case QUEUED -> LangKeys.key("job.state.queued");
            case PLANNED -> LangKeys.key("job.state.planned");
            case BLOCKED -> LangKeys.key("job.state.blocked");
            case RUNNING -> LangKeys.key("job.state.running");
            case COMPLETED -> LangKeys.key("job.state.completed");
            case FAILED -> LangKeys.key("job.state.failed");
            case CANCELLED -> LangKeys.key("job.state.cancelled");
        };
    }
}
