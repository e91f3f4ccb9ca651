/*
 * Checks what RecipePlanner reports when planning a chest goes over its budget.
 */
package com.aldetra.crafting.recipe;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.aldetra.TestWorld;
import com.aldetra.crafting.request.AutoCraftRequest;
import com.aldetra.crafting.simulation.QioInventorySnapshot;
import com.aldetra.model.ItemIdentity;
import com.aldetra.model.StackAmount;
import com.aldetra.util.LangKeys;

import java.util.List;
import java.util.Map;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

class RecipePlannerTest {
    @Test
    void overItsTimeBudgetThePlannerAlsoStopsTheMissingEstimate() {
        try (TestWorld world = new TestWorld()) {
            // Built with 1L as the last argument, the planner is expected to run out of budget on
            // the chest.
            RecipePlanner planner = new RecipePlanner(world.level, 2048, 1L);
            ItemStack chest = new ItemStack(Items.CHEST);
            CraftPlanResult result = planner.planSnapshotAware(AutoCraftRequest.fromStack(chest, 1L),
                    QioInventorySnapshot.ofCounts(Map.of(), 100L, 8), List.of());
            // Over budget, the result names PLANNER_OVER_BUDGET and lists only the requested
            // chest, 1 of it, as missing, rather than any of its ingredients.
            assertEquals(LangKeys.PLANNER_OVER_BUDGET, result.messageKey());
            assertEquals(List.of(new StackAmount(ItemIdentity.of(chest), 1L)), result.missing());
        }
    }
}
