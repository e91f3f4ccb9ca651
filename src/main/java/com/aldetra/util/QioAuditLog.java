/*
 * Writes optional audit lines, labelled by phase and block position, about reserved inputs and
 * about how much of each relevant item a QIO bridge reports. Auditing is on when the
 * aldetra.auditQio system property is true or QIO_AUTOCRAFTER_AUDIT_QIO equals "true" ignoring
 * case, read once at class load.
 */
package com.aldetra.util;

import com.aldetra.compat.mekanism.qio.QioFrequencyBridge;
import com.aldetra.crafting.recipe.CraftPlan;
import com.aldetra.model.ItemIdentity;
import com.aldetra.model.StackAmount;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;

public final class QioAuditLog {
    private static final boolean ENABLED = Boolean.getBoolean("aldetra.auditQio")
            || "true".equalsIgnoreCase(System.getenv("QIO_AUTOCRAFTER_AUDIT_QIO"));

    private QioAuditLog() {
    }

    public static boolean enabled() {
        return ENABLED;
    }

    public static void logReservedState(String phase, BlockPos pos, Map<ItemIdentity, Long> reservedInputs) {
        if (!ENABLED) {
            return;
        }
        // Sums the counts, so {A=3, B=5} logs reservedStacks=2 and reservedItems=8.
        long totalItems = reservedInputs.values().stream().mapToLong(Long::longValue).sum();
        ModLog.info("QIO-AUDIT {} @{} reservedStacks={} reservedItems={} reserved={}", phase, pos,
                reservedInputs.size(), totalItems, reservedInputs);
    }

    public static void logBridgeState(String phase, BlockPos pos, QioFrequencyBridge bridge, CraftPlan plan,
            Map<ItemIdentity, Long> reservedInputs) {
        // A null plan skips the line, since the item list starts from its net deltas.
        if (!ENABLED || plan == null) {
            return;
        }
        // The insertion-ordered set lists plan deltas first, then reserved items not yet seen,
        // each only once.
        Set<ItemIdentity> identities = new LinkedHashSet<>();
        for (StackAmount delta : plan.netDeltas()) {
            identities.add(delta.stack());
        }
        identities.addAll(reservedInputs.keySet());
        StringBuilder sb = new StringBuilder();
        for (ItemIdentity identity : identities) {
            // Asks the bridge using a one-item stack of the identity, giving output such as a=12,
            // b=0.
            long stored = bridge.getStored(identity.toStack(1));
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(identity.itemId()).append('=').append(stored);
        }
        ModLog.info("QIO-AUDIT {} @{} qio={}", phase, pos, sb);
    }
}
