/*
 * Orders ingredient options so that stocked items come first, and keeps at most maxOptions of
 * them.
 */
package com.aldetra.crafting.recipe;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

final class IngredientOptionSelector {
    private static final int MAX_DEPTH_SCORE = 10_000;

    private IngredientOptionSelector() {
    }

    /**
     * The keys, in order, are: covers the full amount, has any stock, more stock, higher support
     * score, depth score, stableIndex, then item id. Example with required 10: stock 12 comes
     * before stock 5, which comes before two unstocked options, where craft depth 2 beats an
     * uncraftable option scored 10000. The result is an unmodifiable copy, and a maxOptions of 0
     * gives an empty list.
     */
    static List<IngredientOption> prioritize(List<IngredientOption> options, long requiredAmount, int maxOptions) {
        List<IngredientOption> sorted = new ArrayList<>(options);
        sorted.sort(Comparator
                .comparingInt((IngredientOption option) -> option.hasDirectStock(requiredAmount) ? 0 : 1)
                .thenComparingInt(option -> option.hasAnyDirectStock() ? 0 : 1)
                .thenComparingLong(option -> -option.directAvailable())
                .thenComparingInt(option -> -option.directSupportScore())
                .thenComparingInt(option -> selectionDepthScore(option, requiredAmount))
                .thenComparingInt(IngredientOption::stableIndex)
                .thenComparing(option -> option.item().itemId().toString()));
        if (sorted.size() > maxOptions) {
            return List.copyOf(sorted.subList(0, maxOptions));
        }
        return List.copyOf(sorted);
    }

    /**
     * The -2 and -1 scores repeat the first two sort keys, so this score only separates options
     * with no stock.
     */
    static int selectionDepthScore(IngredientOption option, long requiredAmount) {
        if (option.hasDirectStock(requiredAmount)) {
            return -2;
        }
        if (option.hasAnyDirectStock()) {
            return -1;
        }
        if (option.isCraftable()) {
            return option.craftDepth();
        }
        return MAX_DEPTH_SCORE;
    }
}
