/*
 * Describes one candidate item for an ingredient slot by its stock, support score, craft depth and
 * stable index; the helper methods turn these into the tests the selector sorts on.
 */
package com.aldetra.crafting.recipe;

import com.aldetra.model.ItemIdentity;

public record IngredientOption(
        ItemIdentity item,
        long directAvailable,
        int directSupportScore,
        int craftDepth,
        int stableIndex
) {
    /**
     * A required amount of zero or less counts as satisfied even with no stock.
     */
    public boolean hasDirectStock(long requiredAmount) {
        return directAvailable >= requiredAmount;
    }

    public boolean hasAnyDirectStock() {
        return directAvailable > 0L;
    }

    public boolean isCraftable() {
        return craftDepth > 0;
    }
}
