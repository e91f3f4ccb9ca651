// Stand-in for Mekanism's ITileComponent: data a tile component saves.
package mekanism.common.tile.component;

import net.minecraft.nbt.CompoundTag;

public interface ITileComponent {
    void read(CompoundTag tag);

    void write(CompoundTag tag);
}
