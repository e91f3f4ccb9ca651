/*
 * Records the item picked for one ingredient slot, with its per-craft and total amounts.
 */
package com.aldetra.crafting.recipe;

import com.aldetra.model.ItemIdentity;

public record PlannedIngredientChoice(
        int slotIndex,
        ItemIdentity chosenItem,
        long perCraftAmount,
        long totalAmount,
        boolean ingredientHasAlternatives
) {
}
