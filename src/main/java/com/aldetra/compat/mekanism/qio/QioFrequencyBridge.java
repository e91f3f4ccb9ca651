/*
 * Wraps one live QIOFrequency together with the FrequencyTarget it was found by, and passes stock
 * queries, snapshots and mass insert or extract calls straight through to that frequency. Each
 * long returned by extract and insert is the amount that massExtract or massInsert reports, and
 * with Action.SIMULATE that amount is what would move, with storage left unchanged.
 */
package com.aldetra.compat.mekanism.qio;

import com.aldetra.crafting.simulation.QioInventorySnapshot;
import com.aldetra.model.FrequencyTarget;

import mekanism.api.Action;
import mekanism.common.content.qio.QIOFrequency;

import net.minecraft.world.item.ItemStack;

public final class QioFrequencyBridge {
    private final FrequencyTarget target;
    private final QIOFrequency frequency;

    public QioFrequencyBridge(FrequencyTarget target, QIOFrequency frequency) {
        this.target = target;
        this.frequency = frequency;
    }

    public FrequencyTarget target() {
        return target;
    }

    public QIOFrequency frequency() {
        return frequency;
    }

    public QioInventorySnapshot createSnapshot() {
        return QioInventorySnapshot.fromFrequency(frequency);
    }

    public long getStored(ItemStack stack) {
        return frequency.getStored(stack);
    }

    public long extract(ItemStack stack, long amount, Action action) {
        return frequency.massExtract(stack, amount, action);
    }

    public long insert(ItemStack stack, long amount, Action action) {
        return frequency.massInsert(stack, amount, action);
    }
}
