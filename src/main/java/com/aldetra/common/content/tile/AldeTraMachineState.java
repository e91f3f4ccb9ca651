package com.aldetra.common.content.tile;

/**
 * What the machine is doing; synced to the menu by index.
 */
public enum AldeTraMachineState {
    IDLE,
    PLANNING_QUEUED,
    PLANNING_ASYNC,
    RUNNING,
    ERROR;

    private static final AldeTraMachineState[] VALUES = values();

    public static AldeTraMachineState byIndex(int index) {
        return VALUES[Math.floorMod(index, VALUES.length)];
    }
}
