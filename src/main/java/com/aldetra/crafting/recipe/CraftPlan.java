/*
 * Holds an ordered list of craft steps and the net item deltas; stepCount is the size of that
 * list.
 */
package com.aldetra.crafting.recipe;

import com.aldetra.model.StackAmount;

import java.util.List;

public record CraftPlan(List<CraftStep> steps, List<StackAmount> netDeltas) {
    public int stepCount() {
        return steps.size();
    }
}
