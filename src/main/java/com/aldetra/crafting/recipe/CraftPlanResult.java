/*
 * Carries one planning outcome: a success holds a plan with an empty messageKey and missing list,
 * and a failure has a null plan plus a message key and missing stacks.
 */
package com.aldetra.crafting.recipe;

import com.aldetra.model.StackAmount;

import java.util.List;

public record CraftPlanResult(boolean success, CraftPlan plan, String messageKey, List<StackAmount> missing) {
    public static CraftPlanResult success(CraftPlan plan) {
        return new CraftPlanResult(true, plan, "", List.of());
    }

    public static CraftPlanResult failure(String messageKey, List<StackAmount> missing) {
        return new CraftPlanResult(false, null, messageKey, missing);
    }
}
