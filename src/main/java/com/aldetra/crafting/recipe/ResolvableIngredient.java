/*
 * Lists the candidate options for one ingredient slot together with its per-craft amount.
 */
package com.aldetra.crafting.recipe;

import java.util.List;

public record ResolvableIngredient(
        int slotIndex,
        long perCraftAmount,
        boolean hasAlternatives,
        List<IngredientOption> options
) {
}
