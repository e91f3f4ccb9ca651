/*
 * Holds, on the client, one status snapshot per machine position. A new snapshot for the same
 * position replaces the old one, so only the latest state is kept. ClientEvents empties the cache
 * on logout.
 */
package com.aldetra.client;

import net.minecraft.core.BlockPos;

/**
 * Client cache of the latest machine status snapshot per machine position.
 */
public final class MachineClientState {
    /**
     * missing and missingStored line up by index, so each entry of missingStored gives the stored
     * count for the missing entry at the same index.
     */
    public record Snapshot(
            BlockPos pos,
            java.util.List<com.aldetra.crafting.job.AutoCraftJob> jobs,
            String statusKey,
            String frequencyName,
            net.minecraft.world.item.ItemStack currentRecipe,
            int currentRecipeIndex,
            int currentRecipeTotal,
            int recipeProgress,
            int recipeProgressTotal,
            int overallProgress,
            int overallProgressTotal,
            java.util.List<com.aldetra.model.StackAmount> missing,
            java.util.List<Long> missingStored) {

        public long storedFor(int missingIndex) {
            // An index outside missingStored gives 0 instead of throwing, so the two lists may
            // differ in length. For example, index 3 with two stored values reads 0.
            if (missingIndex < 0 || missingIndex >= missingStored.size()) {
                return 0L;
            }
            return missingStored.get(missingIndex);
        }
    }

    /**
     * Keyed by position in insertion order; putting to an existing key keeps that key's original
     * slot, and get returns null for an unknown position.
     */
    private static final java.util.Map<BlockPos, Snapshot> SNAPSHOTS = new java.util.LinkedHashMap<>();

    private MachineClientState() {
    }

    public static void put(Snapshot snapshot) {
        SNAPSHOTS.put(snapshot.pos(), snapshot);
    }

    public static Snapshot get(BlockPos pos) {
        return SNAPSHOTS.get(pos);
    }

    public static void clear() {
        SNAPSHOTS.clear();
    }
}
