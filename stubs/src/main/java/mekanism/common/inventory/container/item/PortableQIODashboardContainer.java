// Stand-in for Mekanism's portable QIO dashboard menu: the dashboard stack it was opened from.
package mekanism.common.inventory.container.item;

import mekanism.common.inventory.container.MekanismContainer;
import mekanism.common.registration.impl.ContainerTypeRegistryObject;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

public class PortableQIODashboardContainer extends MekanismContainer {
    private final ItemStack stack;

    public PortableQIODashboardContainer(ContainerTypeRegistryObject<?> type, int id, Inventory inv, ItemStack stack) {
        super(type, id, inv);
        this.stack = stack;
    }

    public ItemStack getStack() {
        return stack;
    }
}
