// Stand-in for Mekanism's HashedItem: an item type (item and tag), equal by content.
package mekanism.common.lib.inventory;

import java.util.Objects;

import net.minecraft.world.item.ItemStack;

public final class HashedItem {
    private final ItemStack stack;

    private HashedItem(ItemStack stack) {
        this.stack = stack.m_255036_(1);
    }

    public static HashedItem create(ItemStack stack) {
        return new HashedItem(stack);
    }

    public ItemStack getInternalStack() {
        return stack;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof HashedItem other && stack.m_41720_() == other.stack.m_41720_()
                && Objects.equals(stack.m_41783_(), other.stack.m_41783_());
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(stack.m_41720_()) * 31 + Objects.hashCode(stack.m_41783_());
    }
}
