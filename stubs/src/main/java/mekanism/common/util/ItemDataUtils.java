// Stand-in for Mekanism's ItemDataUtils: Mekanism's data under the stack's tag.
package mekanism.common.util;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

public final class ItemDataUtils {
    private static final String DATA_KEY = "mekData";

    private ItemDataUtils() {
    }

    public static CompoundTag getDataMap(ItemStack stack) {
        CompoundTag tag = stack.m_41784_();
        if (!tag.m_128425_(DATA_KEY, CompoundTag.TAG_COMPOUND)) {
            tag.m_128365_(DATA_KEY, new CompoundTag());
        }
        return tag.m_128469_(DATA_KEY);
    }

    public static CompoundTag getDataMapIfPresent(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        return tag != null && tag.m_128425_(DATA_KEY, CompoundTag.TAG_COMPOUND) ? tag.m_128469_(DATA_KEY) : null;
    }
}
