// Stand-in for Mekanism's ISlotClickHandler: clicks on a scrolling slot list.
package mekanism.common.inventory;

import java.util.UUID;
import java.util.function.Supplier;

import mekanism.common.lib.inventory.HashedItem;

import net.minecraft.world.item.ItemStack;

public interface ISlotClickHandler {
    void onClick(Supplier<IScrollableSlot> slotProvider, int button, boolean hasShiftDown, ItemStack heldItem);

    interface IScrollableSlot {
        HashedItem item();

        UUID itemUUID();

        long count();
    }
}
