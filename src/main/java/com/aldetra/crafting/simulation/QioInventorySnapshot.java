/*
 * Simulates a QIO item store as a fixed base map of counts plus a map of per-item deltas, so
 * crafting steps can consume and insert items without touching the real storage. A snapshot is
 * built either from a plain count map or from a live frequency, and `copy()` creates a branch that
 * keeps the same base map but has its own deltas. No method here writes to the base map, so
 * changes on one branch do not show up in another. A running item total and a count of item types
 * that are present are updated with every change, and `canInsert` checks both against the
 * capacities.
 */
package com.aldetra.crafting.simulation;

import com.aldetra.model.ItemIdentity;

import java.util.LinkedHashMap;
import java.util.Map;

import mekanism.common.content.qio.QIOFrequency;

public final class QioInventorySnapshot {
    private final Map<ItemIdentity, Long> baseCounts;
    /**
     * Net change per item relative to `baseCounts`; entries that net to zero are removed by
     * `updateDelta`.
     */
    private final Map<ItemIdentity, Long> deltas;
    private long totalCount;
    /**
     * Number of item types with a positive resolved count; it is adjusted only when a count
     * crosses zero.
     */
    private int presentTypeCount;
    private final long totalCountCapacity;
    private final int totalTypeCapacity;

    private QioInventorySnapshot(Map<ItemIdentity, Long> baseCounts, Map<ItemIdentity, Long> deltas, long totalCount, int presentTypeCount, long totalCountCapacity, int totalTypeCapacity) {
        this.baseCounts = baseCounts;
        this.deltas = deltas;
        this.totalCount = totalCount;
        this.presentTypeCount = presentTypeCount;
        this.totalCountCapacity = totalCountCapacity;
        this.totalTypeCapacity = totalTypeCapacity;
    }

    public static QioInventorySnapshot ofCounts(Map<ItemIdentity, Long> counts, long totalCountCapacity, int totalTypeCapacity) {
        Map<ItemIdentity, Long> copy = new LinkedHashMap<>(counts);
        long totalCount = copy.values().stream().mapToLong(Long::longValue).sum();
        // The type count starts at the number of keys in the given map, and the total is summed
        // from its values.
        return new QioInventorySnapshot(copy, new LinkedHashMap<>(), totalCount, copy.size(), totalCountCapacity, totalTypeCapacity);
    }

    public static QioInventorySnapshot fromFrequency(QIOFrequency frequency) {
        Map<ItemIdentity, Long> counts = new LinkedHashMap<>();
        frequency.forAllStored((stack, amount) -> counts.put(ItemIdentity.of(stack), amount));
        // The totals and capacities come from the frequency itself, not from the copied map.
        return new QioInventorySnapshot(counts, new LinkedHashMap<>(), frequency.getTotalItemCount(), counts.size(), frequency.getTotalItemCountCapacity(), frequency.getTotalItemTypeCapacity());
    }

    public QioInventorySnapshot copy() {
        return new QioInventorySnapshot(baseCounts, new LinkedHashMap<>(deltas), totalCount, presentTypeCount, totalCountCapacity, totalTypeCapacity);
    }

    public long get(ItemIdentity identity) {
        long base = baseCounts.getOrDefault(identity, 0L);
        long delta = deltas.getOrDefault(identity, 0L);
        // The result is clamped at zero, so a negative net change never shows up as a negative
        // count.
        return Math.max(0L, base + delta);
    }

    /**
     * Items present only through deltas (new inserts) are added in a second pass. Items whose
     * count resolves to zero are left out.
     */
    public Map<ItemIdentity, Long> counts() {
        Map<ItemIdentity, Long> resolved = new LinkedHashMap<>();
        for (Map.Entry<ItemIdentity, Long> entry : baseCounts.entrySet()) {
            long value = get(entry.getKey());
            if (value > 0L) resolved.put(entry.getKey(), value);
        }
        for (Map.Entry<ItemIdentity, Long> entry : deltas.entrySet()) {
            // Keys that are in the base map were already handled by the first pass, even if they
            // resolved to zero there.
            if (entry.getValue() == 0 || resolved.containsKey(entry.getKey()) || baseCounts.containsKey(entry.getKey())) continue;
            long value = get(entry.getKey());
            if (value > 0L) resolved.put(entry.getKey(), value);
        }
        return resolved;
    }

    /**
     * Returns how much was actually removed, which is capped at the stored amount. For example,
     * with 10 stored and 15 requested, 10 are removed, nothing is left, and the type count drops
     * by one.
     */
    public long consume(ItemIdentity identity, long amount) {
        if (amount <= 0L) return 0L;
        long stored = get(identity);
        long removed = Math.min(stored, amount);
        if (removed > 0L) {
            long left = stored - removed;
            updateDelta(identity, -removed);
            totalCount -= removed;
            if (left == 0L) {
                presentTypeCount--;
            }
        }
        return removed;
    }

    public boolean canInsert(ItemIdentity identity, long amount) {
        if (amount <= 0L) return true;
        boolean alreadyPresent = get(identity) > 0L;
        // A new item type needs a free type slot even when there is room for more items.
        if (!alreadyPresent && presentTypeCount >= totalTypeCapacity) return false;
        // For example, with a capacity of 1000 and 990 already stored, inserting 20 fails because
        // 1010 is more than 1000.
        return totalCount + amount <= totalCountCapacity;
    }

    public boolean insert(ItemIdentity identity, long amount) {
        if (!canInsert(identity, amount)) return false;
        // The type count rises only when the item goes from absent to present.
        if (amount > 0L && get(identity) == 0L) {
            presentTypeCount++;
        }
        updateDelta(identity, amount);
        totalCount += amount;
        return true;
    }

    private void updateDelta(ItemIdentity identity, long amount) {
        if (amount == 0L) return;
        long updated = deltas.getOrDefault(identity, 0L) + amount;
        // Deltas that cancel out are removed, which keeps `counts()` from checking items that did
        // not change.
        if (updated == 0L) {
            deltas.remove(identity);
        } else {
            deltas.put(identity, updated);
        }
    }
}
