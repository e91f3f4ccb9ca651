package com.aldetra.crafting.request;

import com.aldetra.model.ItemIdentity;

import net.minecraft.world.item.ItemStack;

/**
 * Request describing which item should be crafted and how many.
 */
public record AutoCraftRequest(ItemIdentity target, long amount) {
    /**
     * ItemIdentity.of throws on an empty stack, so callers must pass a non-empty one.
     */
    public static AutoCraftRequest fromStack(ItemStack stack, long amount) {
        return new AutoCraftRequest(ItemIdentity.of(stack), amount);
    }
}
