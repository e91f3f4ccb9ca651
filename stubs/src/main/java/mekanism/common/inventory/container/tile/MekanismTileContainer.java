// Stand-in for Mekanism's MekanismTileContainer: a menu around a tile, which adds its trackers.
package mekanism.common.inventory.container.tile;

import mekanism.common.inventory.container.MekanismContainer;
import mekanism.common.registration.impl.ContainerTypeRegistryObject;
import mekanism.common.tile.base.TileEntityMekanism;

import net.minecraft.world.entity.player.Inventory;

public class MekanismTileContainer<TILE extends TileEntityMekanism> extends MekanismContainer {
    protected final TILE tile;

    public MekanismTileContainer(ContainerTypeRegistryObject<?> type, int id, Inventory inv, TILE tile) {
        super(type, id, inv);
        this.tile = tile;
        addSlots();
        addInventorySlots(inv);
        tile.addContainerTrackers(this);
    }

    public TILE getTileEntity() {
        return tile;
    }
}
