// Stand-in for Mekanism's IFrequencyItem: an item whose stack remembers a frequency.
package mekanism.common.lib.frequency;

import net.minecraft.world.item.ItemStack;

public interface IFrequencyItem {
    Frequency getFrequency(ItemStack stack);

    void setFrequency(ItemStack stack, Frequency frequency);
}
