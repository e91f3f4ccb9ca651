/*
 * Checks QioInventorySnapshot's bounded consume, its count and type capacity on insert, and that
 * copy gives a snapshot that changes independently.
 */
package com.aldetra.crafting.simulation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.aldetra.model.ItemIdentity;

import java.util.Map;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

class QioInventorySnapshotTest {
    private static final ItemIdentity LOG = ItemIdentity.of(new ItemStack(Items.OAK_LOG));
    private static final ItemIdentity PLANKS = ItemIdentity.of(new ItemStack(Items.OAK_PLANKS));

    @Test
    void consumeTakesOnlyWhatIsStored() {
        QioInventorySnapshot snapshot = QioInventorySnapshot.ofCounts(Map.of(LOG, 5L), 100L, 4);
        // Asking for 8 of 5 takes and returns 5, and an item that reaches 0 drops out of counts
        // entirely.
        assertEquals(5L, snapshot.consume(LOG, 8L));
        assertEquals(0L, snapshot.get(LOG));
        assertEquals(Map.of(), snapshot.counts());
    }

    @Test
    void insertStaysWithinCountAndTypeCapacity() {
        // With capacity 10 and one type, planks are refused as a second type and 6 more logs
        // (making 11) are refused, but 5 more make exactly 10 and fit.
        QioInventorySnapshot snapshot = QioInventorySnapshot.ofCounts(Map.of(LOG, 5L), 10L, 1);
        assertFalse(snapshot.insert(PLANKS, 1L));
        assertFalse(snapshot.insert(LOG, 6L));
        assertTrue(snapshot.insert(LOG, 5L));
        // Emptying the logs frees the only type, so planks now go in.
        snapshot.consume(LOG, 10L);
        assertTrue(snapshot.insert(PLANKS, 1L));
    }

    @Test
    void copiesChangeIndependently() {
        QioInventorySnapshot snapshot = QioInventorySnapshot.ofCounts(Map.of(LOG, 5L), 100L, 4);
        QioInventorySnapshot copy = snapshot.copy();
        copy.consume(LOG, 3L);
        copy.insert(PLANKS, 12L);
        assertEquals(Map.of(LOG, 5L), snapshot.counts());
        assertEquals(Map.of(LOG, 2L, PLANKS, 12L), copy.counts());
    }
}
