/*
 * Describes one recipe application in a plan: the recipe, its output per craft, the number of
 * crafts, the item chosen for each slot and the leftover items.
 */
package com.aldetra.crafting.recipe;

import com.aldetra.model.ItemIdentity;
import com.aldetra.model.StackAmount;

import java.util.List;

import net.minecraft.resources.ResourceLocation;

public record CraftStep(
        ResourceLocation recipeId,
        ItemIdentity output,
        int outputPerCraft,
        long craftCount,
        List<PlannedIngredientChoice> ingredients,
        List<StackAmount> remainingItems
) {
}
