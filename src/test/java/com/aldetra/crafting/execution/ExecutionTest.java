/*
 * Exercises ReservedInputBuffer's three steps (reserving inputs, committing outputs, releasing
 * held items) and then AutoCraftExecutor running whole plans, all against QIO frequencies built in
 * memory. In every plan here, negative StackAmounts are inputs taken from the frequency and
 * positive ones are outputs put into it. The buffer tests reach the frequency through a
 * FrequencyAccess adapter over QioFrequencyBridge, while the executor gets the bridge itself and a
 * TestWorld level. Stored counts are checked after each failure to show that nothing is half done.
 */
package com.aldetra.crafting.execution;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.aldetra.TestWorld;
import com.aldetra.compat.mekanism.qio.QioFrequencyBridge;
import com.aldetra.crafting.recipe.CraftPlan;
import com.aldetra.model.FrequencyTarget;
import com.aldetra.model.ItemIdentity;
import com.aldetra.model.StackAmount;
import com.aldetra.util.LangKeys;

import java.util.List;
import java.util.Map;

import mekanism.api.Action;
import mekanism.api.security.SecurityMode;
import mekanism.common.content.qio.QIOFrequency;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

class ExecutionTest {
    private static final ItemIdentity LOG = ItemIdentity.of(new ItemStack(Items.OAK_LOG));
    private static final ItemIdentity PLANKS = ItemIdentity.of(new ItemStack(Items.OAK_PLANKS));
    private static final ItemIdentity CHEST = ItemIdentity.of(new ItemStack(Items.CHEST));
    private static final ItemIdentity STICK = ItemIdentity.of(new ItemStack(Items.STICK));

    /**
     * Builds a public frequency named Storage with the given total-count and type capacities, then
     * stores count of one item; the one-item stack is only a template, since the amount is passed
     * separately.
     */
    private static QIOFrequency qio(long countCapacity, int typeCapacity, ItemIdentity item, long count) {
        QIOFrequency frequency = new QIOFrequency("Storage", null, SecurityMode.PUBLIC, countCapacity, typeCapacity);
        frequency.massInsert(item.toStack(1), count, Action.EXECUTE);
        return frequency;
    }

    /**
     * Adapts the bridge to ReservedInputBuffer.FrequencyAccess, turning each ItemIdentity into a
     * one-item template stack and passing amount and action through unchanged.
     */
    private static ReservedInputBuffer.FrequencyAccess access(QIOFrequency frequency) {
        QioFrequencyBridge bridge = new QioFrequencyBridge(FrequencyTarget.of(frequency), frequency);
        return new ReservedInputBuffer.FrequencyAccess() {
            @Override
            public long extract(ItemIdentity stack, long amount, Action action) {
                return bridge.extract(stack.toStack(1), amount, action);
            }

            @Override
            public long insert(ItemIdentity stack, long amount, Action action) {
                return bridge.insert(stack.toStack(1), amount, action);
            }
        };
    }

    /**
     * A plan with no steps, only the net item changes that the buffer and executor act on.
     */
    private static CraftPlan plan(StackAmount... deltas) {
        return new CraftPlan(List.of(), List.of(deltas));
    }

    @Test
    void reserveTakesNothingWhenOneInputIsShort() {
        // Planks are there in full but logs fall one short (2 needed, 1 stored), so the
        // reservation fails, reports 1 log missing and leaves both counts as they were.
        QIOFrequency frequency = qio(100L, 4, LOG, 1L);
        frequency.massInsert(PLANKS.toStack(1), 8L, Action.EXECUTE);
        ReservedInputBuffer.ReserveResult result = ReservedInputBuffer.reserveInputs(
                plan(new StackAmount(PLANKS, -8L), new StackAmount(LOG, -2L)), access(frequency));
        assertFalse(result.success());
        assertEquals(List.of(new StackAmount(LOG, 1L)), result.missing());
        assertEquals(8L, frequency.getStored(PLANKS.toStack(1)));
        assertEquals(1L, frequency.getStored(LOG.toStack(1)));
    }

    @Test
    void commitRollsBackWhenAnInsertFallsShort() {
        // Capacity 10 cannot hold 6 chests plus 6 sticks; the failed commit must leave the
        // frequency empty, so whatever went in before the shortfall is taken back out.
        QIOFrequency frequency = qio(10L, 4, LOG, 0L);
        ReservedInputBuffer.CommitResult result = ReservedInputBuffer.commitOutputs(
                plan(new StackAmount(CHEST, 6L), new StackAmount(STICK, 6L)), access(frequency));
        assertFalse(result.success());
        assertEquals(0L, frequency.getTotalItemCount());
    }

    @Test
    void releaseKeepsWhatCannotGoBack() {
        // Chests already hold the only allowed type, so the 2 logs cannot go back and stay in
        // remaining at their full count.
        QIOFrequency frequency = qio(100L, 1, CHEST, 1L);
        ReservedInputBuffer.ReleaseResult result = ReservedInputBuffer.release(access(frequency), Map.of(LOG, 2L));
        assertFalse(result.success());
        assertEquals(Map.of(LOG, 2L), result.remaining());
    }

    @Test
    void executorMovesAPlanAtomically() {
        try (TestWorld world = new TestWorld()) {
            QIOFrequency frequency = qio(100L, 2, LOG, 2L);
            QioFrequencyBridge bridge = new QioFrequencyBridge(FrequencyTarget.of(frequency), frequency);
            // Two logs make one chest; with 2 logs stored, the first run succeeds and leaves 1
            // chest and no logs.
            CraftPlan chest = plan(new StackAmount(LOG, -2L), new StackAmount(CHEST, 1L));
            assertTrue(AutoCraftExecutor.execute(world.level, bridge, chest).success());
            assertEquals(1L, frequency.getStored(CHEST.toStack(1)));
            assertEquals(0L, frequency.getStored(LOG.toStack(1)));

            // The same plan again finds no logs, so the result names MISSING_MATERIALS and all 2
            // logs.
            AutoCraftExecutor.ExecutionResult shortExtract = AutoCraftExecutor.execute(world.level, bridge, chest);
            assertEquals(LangKeys.MISSING_MATERIALS, shortExtract.messageKey());
            assertEquals(List.of(new StackAmount(LOG, 2L)), shortExtract.missing());

            // With logs and chests now filling both types, the stick output cannot be placed; the
            // run must fail with EXECUTION_FAILED, put the logs back and leave the chest
            // untouched.
            frequency.massInsert(LOG.toStack(1), 2L, Action.EXECUTE);
            AutoCraftExecutor.ExecutionResult shortInsert = AutoCraftExecutor.execute(world.level, bridge,
                    plan(new StackAmount(LOG, -2L), new StackAmount(STICK, 4L)));
            assertEquals(LangKeys.EXECUTION_FAILED, shortInsert.messageKey());
            assertEquals(2L, frequency.getStored(LOG.toStack(1)));
            assertEquals(1L, frequency.getStored(CHEST.toStack(1)));
        }
    }
}
