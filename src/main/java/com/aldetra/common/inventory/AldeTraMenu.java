/*
 * Mekanism tile container for the autocrafter block entity, adding no player inventory slots. Each
 * accessor reads the tile's current values on every call rather than caching them. Besides the
 * base slots, it tracks per-tick energy use so that the tile's visualUsage field receives the
 * synced value.
 */
package com.aldetra.common.inventory;

import com.aldetra.common.content.tile.AldeTraBlockEntity;
import com.aldetra.common.content.tile.AldeTraMachineState;
import com.aldetra.common.registration.ModMenus;

import mekanism.common.inventory.container.sync.SyncableFloatingLong;
import mekanism.common.inventory.container.tile.MekanismTileContainer;

import net.minecraft.world.entity.player.Inventory;

public class AldeTraMenu extends MekanismTileContainer<AldeTraBlockEntity> {

    public AldeTraMenu(int id, Inventory inventory, AldeTraBlockEntity tile) {
        // Uses the menu type registered in ModMenus, which builds this class through this
        // constructor.
        super(ModMenus.QIO_AUTOCRAFTER, id, inventory, tile);
    }

    @Override
    protected void addInventorySlots(Inventory inv) {
        // This menu adds no player inventory slots.
    }

    public AldeTraBlockEntity getTile() {
        return this.getTileEntity();
    }

    public AldeTraMachineState machineState() {
        return this.getTileEntity().getMachineState();
    }

    /**
     * Ticks done so far; progressRequired gives the total, and the pair together describes
     * progress.
     */
    public int progress() {
        return this.getTileEntity().getExecutionTicks();
    }

    public int progressRequired() {
        return this.getTileEntity().getExecutionTicksRequired();
    }

    public int speedUpgrades() {
        return this.getTileEntity().speedUpgrades();
    }

    public int energyUpgrades() {
        return this.getTileEntity().energyUpgrades();
    }

    // Syncs the current per-tick energy usage to the client for display.
    @Override
    protected void addSlots() {
        // The base slots are added before the energy value is tracked.
        super.addSlots();
        // The getter reads the energy container's per-tick use, and the setter writes the received
        // value into visualUsage.
        track(SyncableFloatingLong.create(
            () -> tile.getEnergyContainer().getEnergyPerTick(),
            value -> tile.visualUsage = value));
    }
}
