// Stand-in for Mekanism's QIO dashboard menu.
package mekanism.common.inventory.container.tile;

import mekanism.common.registration.impl.ContainerTypeRegistryObject;
import mekanism.common.tile.qio.TileEntityQIODashboard;

import net.minecraft.world.entity.player.Inventory;

public class QIODashboardContainer extends MekanismTileContainer<TileEntityQIODashboard> {
    public QIODashboardContainer(ContainerTypeRegistryObject<?> type, int id, Inventory inv, TileEntityQIODashboard tile) {
        super(type, id, inv, tile);
    }
}
