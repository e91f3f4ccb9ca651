// Stand-in for Mekanism's ConfigInfo: the slot info per data type (sides are not configured here).
package mekanism.common.tile.component.config;

import java.util.EnumMap;
import java.util.Map;

import mekanism.common.tile.component.config.slot.InventorySlotInfo;

public class ConfigInfo {
    private final Map<DataType, InventorySlotInfo> slotInfo = new EnumMap<>(DataType.class);

    public void addSlotInfo(DataType dataType, InventorySlotInfo info) {
        slotInfo.put(dataType, info);
    }

    public void setDefaults() {
    }
}
