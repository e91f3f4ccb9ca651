/*
 * Provides a 3x3 crafting grid backed by one static placeholder menu that every instance shares.
 */
package com.aldetra.crafting.recipe;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.TransientCraftingContainer;
import net.minecraft.world.item.ItemStack;

// 不绑定任何真实菜单的 3x3 合成容器
final class DummyCraftingContainer extends TransientCraftingContainer {
    /**
     * The placeholder is built with a null menu type and id -1; one override returns
     * ItemStack.f_41583_ and the other returns false.
     */
    private static final AbstractContainerMenu DUMMY_MENU = new AbstractContainerMenu(null, -1) {
        @Override
        public ItemStack m_7648_(Player player, int index) {
            return ItemStack.f_41583_;
        }

        @Override
        public boolean m_6875_(Player player) {
            return false;
        }
    };

    DummyCraftingContainer() {
        super(DUMMY_MENU, 3, 3);
    }
}
