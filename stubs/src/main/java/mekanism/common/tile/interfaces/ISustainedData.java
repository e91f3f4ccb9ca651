// Stand-in for Mekanism's ISustainedData: tile data kept on the dropped item.
package mekanism.common.tile.interfaces;

import java.util.Map;

import net.minecraft.nbt.CompoundTag;

public interface ISustainedData {
    void writeSustainedData(CompoundTag dataMap);

    void readSustainedData(CompoundTag dataMap);

    Map<String, String> getTileDataRemap();
}
