/*
 * Guards incoming packets on the server. It checks that a target block is loaded, within reach, is
 * one of the mod's block entities and can be used by the player. It also limits how often each
 * player can send, by game tick, with separate cooldowns for snapshot requests and for mutating
 * actions. Per-player state lives in a concurrent map keyed by UUID, which is pruned of stale
 * players every 200 ticks or once it reaches 1024 entries.
 */
package com.aldetra.network;

import com.aldetra.common.content.tile.AldeTraBlockEntity;

import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;

public final class PacketSecurity {
    /**
     * This is compared with the squared distance, so it allows up to 8 blocks from the block's
     * centre.
     */
    private static final double MAX_INTERACTION_DISTANCE_SQUARED = 64.0D;
    private static final long SNAPSHOT_COOLDOWN_TICKS = 2L;
    private static final long MUTATION_COOLDOWN_TICKS = 1L;
    /**
     * 20 × 60 × 5 = 6000 ticks, which is five minutes at 20 ticks per second.
     */
    private static final long RATE_LIMIT_TTL_TICKS = 20L * 60L * 5L;
    private static final int MAX_TRACKED_PLAYERS = 1024;
    private static final Map<UUID, RateLimitState> RATE_LIMITS = new ConcurrentHashMap<>();
    private static volatile long lastCleanupGameTime = Long.MIN_VALUE;

    private PacketSecurity() {
    }

    public static AldeTraBlockEntity resolveNearbyMachine(ServerPlayer player, BlockPos pos) {
        // The loaded check runs before the block entity is looked up.
        if (!player.m_9236_().m_46749_(pos) || player.m_20238_(pos.m_252807_()) > MAX_INTERACTION_DISTANCE_SQUARED) {
            return null;
        }

        BlockEntity blockEntity = player.m_9236_().m_7702_(pos);
        if (!(blockEntity instanceof AldeTraBlockEntity tile)) {
            return null;
        }

        // Every failed check returns null, so callers only need to check for null.
        return tile.canPlayerUse(player) ? tile : null;
    }

    public static boolean allowSnapshotRequest(ServerPlayer player) {
        return allow(player, SNAPSHOT_COOLDOWN_TICKS, PacketKind.SNAPSHOT);
    }

    public static boolean allowMutatingAction(ServerPlayer player) {
        return allow(player, MUTATION_COOLDOWN_TICKS, PacketKind.MUTATION);
    }

    /**
     * For example, with a cooldown of 2 and the last snapshot at tick 100, a request at tick 101
     * is refused (101 − 100 < 2) and one at tick 102 is allowed.
     */
    static boolean allow(UUID playerId, long gameTime, long cooldownTicks, boolean snapshotAction) {
        cleanupIfNeeded(gameTime);
        RateLimitState state = RATE_LIMITS.computeIfAbsent(playerId, ignored -> new RateLimitState());
        // This is set even when the request is refused, so a player who keeps sending stays
        // tracked and is not expired.
        state.lastSeenGameTime = gameTime;
        long lastTick = snapshotAction ? state.lastSnapshotTick : state.lastMutationTick;
        // `Long.MIN_VALUE` means this kind of action has never been used, so the first request
        // always passes.
        if (lastTick != Long.MIN_VALUE && gameTime - lastTick < cooldownTicks) {
            return false;
        }

        // Only an allowed request moves its timestamp forward, so refused requests do not extend
        // the cooldown.
        if (snapshotAction) {
            state.lastSnapshotTick = gameTime;
        } else {
            state.lastMutationTick = gameTime;
        }
        return true;
    }

    private static boolean allow(ServerPlayer player, long cooldownTicks, PacketKind kind) {
        return allow(
                player.m_20148_(),
                player.m_9236_().m_46467_(),
                cooldownTicks,
                kind == PacketKind.SNAPSHOT
        );
    }

    private static void cleanupIfNeeded(long gameTime) {
        // With nothing tracked, only the cleanup clock is reset.
        if (RATE_LIMITS.isEmpty()) {
            lastCleanupGameTime = gameTime;
            return;
        }

        // When there are fewer than 1024 entries, a sweep runs at most once every 200 ticks.
        if (RATE_LIMITS.size() < MAX_TRACKED_PLAYERS && gameTime - lastCleanupGameTime < 200L) {
            return;
        }

        lastCleanupGameTime = gameTime;
        Iterator<Map.Entry<UUID, RateLimitState>> iterator = RATE_LIMITS.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, RateLimitState> entry = iterator.next();
            // Entries whose last activity is more than 6000 ticks old are removed.
            if (gameTime - entry.getValue().lastSeenGameTime > RATE_LIMIT_TTL_TICKS) {
                iterator.remove();
            }
        }

        // Still over the limit after expiry: drop arbitrary entries until it fits
        Iterator<UUID> overflowIterator = RATE_LIMITS.keySet().iterator();
        while (RATE_LIMITS.size() > MAX_TRACKED_PLAYERS && overflowIterator.hasNext()) {
            overflowIterator.next();
            overflowIterator.remove();
        }
    }

    private enum PacketKind {
        SNAPSHOT,
        MUTATION
    }

    private static final class RateLimitState {
        private long lastSeenGameTime = Long.MIN_VALUE;
        private long lastSnapshotTick = Long.MIN_VALUE;
        private long lastMutationTick = Long.MIN_VALUE;
    }
}
