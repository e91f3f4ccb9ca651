// Stand-in for Mekanism's InventorySlotInfo.
package mekanism.common.tile.component.config.slot;

import java.util.List;

public record InventorySlotInfo(boolean canInput, boolean canOutput, List<Object> slots) {
    public InventorySlotInfo(boolean canInput, boolean canOutput, Object... slots) {
        this(canInput, canOutput, List.of(slots));
    }
}
