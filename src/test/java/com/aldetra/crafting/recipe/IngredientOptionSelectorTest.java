/*
 * Checks the order IngredientOptionSelector.prioritize puts options in for a needed amount, and
 * its cut-off on how many it returns.
 */
package com.aldetra.crafting.recipe;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.aldetra.model.ItemIdentity;

import java.util.List;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

class IngredientOptionSelectorTest {
    /**
     * Passes stock, depth and index through and fixes the remaining argument at 0.
     */
    private static IngredientOption option(Item item, long stock, int depth, int index) {
        return new IngredientOption(ItemIdentity.of(new ItemStack(item)), stock, 0, depth, index);
    }

    @Test
    void enoughStockFirstThenPartialStockThenShallowCraftsThenTheRest() {
        IngredientOption deepCraft = option(Items.OAK_PLANKS, 0L, 3, 0);
        IngredientOption enough = option(Items.BIRCH_PLANKS, 10L, 0, 1);
        IngredientOption partial = option(Items.MANGROVE_PLANKS, 2L, 0, 2);
        IngredientOption shallowCraft = option(Items.STICK, 0L, 1, 3);
        IngredientOption uncraftable = option(Items.SAND, 0L, 0, 4);
        List<IngredientOption> options = List.of(deepCraft, enough, partial, shallowCraft, uncraftable);
        // For 5 needed, birch with 10 covers it and leads, mangrove with 2 follows, then the
        // crafts by depth (1 before 3), and sand, with neither stock nor depth, comes last
        // whatever the input order.
        assertEquals(List.of(enough, partial, shallowCraft, deepCraft, uncraftable), IngredientOptionSelector.prioritize(options, 5L, 8));
        // With 2 as the last argument, only the first two of that order are returned.
        assertEquals(List.of(enough, partial), IngredientOptionSelector.prioritize(options, 5L, 2));
    }
}
