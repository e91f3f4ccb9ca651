// Stand-in for Minecraft's TransientCraftingContainer: a crafting grid of stacks.
package net.minecraft.world.inventory;

import java.util.Arrays;

import net.minecraft.world.item.ItemStack;

public class TransientCraftingContainer {
    private final ItemStack[] items;
    private final int width;
    private final int height;

    public TransientCraftingContainer(AbstractContainerMenu menu, int width, int height) {
        this.width = width;
        this.height = height;
        this.items = new ItemStack[width * height];
        Arrays.fill(items, ItemStack.f_41583_);
    }

    public int m_39347_() {
        return width;
    }

    public int m_39346_() {
        return height;
    }

    public ItemStack m_8020_(int slot) {
        return slot >= 0 && slot < items.length ? items[slot] : ItemStack.f_41583_;
    }

    public void m_6836_(int slot, ItemStack stack) {
        // Unlike the game, which then calls the menu's slotsChanged, setting a slot here tells no
        // one.
        items[slot] = stack;
    }
}
