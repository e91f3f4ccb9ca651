// Stand-in for Minecraft's CraftingRecipe: only what the QIO AutoCrafter calls.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.TransientCraftingContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public interface CraftingRecipe {
    ResourceLocation m_6423_();

    List<Ingredient> m_7527_();

    ItemStack m_8043_(RegistryAccess registryAccess);

    boolean m_5818_(TransientCraftingContainer grid, Level level);

    ItemStack m_5874_(TransientCraftingContainer grid, RegistryAccess registryAccess);

    /** isSpecial */
    default boolean m_5598_() {
        return false;
    }

    /** getRemainingItems: nothing stays in the grid for the recipes here. */
    default List<ItemStack> m_7457_(TransientCraftingContainer grid) {
        return new ArrayList<>(Collections.nCopies(grid.m_39347_() * grid.m_39346_(), ItemStack.f_41583_));
    }
}
