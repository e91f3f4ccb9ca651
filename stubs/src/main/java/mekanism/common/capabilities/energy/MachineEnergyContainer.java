// Stand-in for Mekanism's MachineEnergyContainer: capacity and usage come from the block type's
// AttributeEnergy; insert and extract respect the stored amount and the capacity.
package mekanism.common.capabilities.energy;

import mekanism.api.Action;
import mekanism.api.AutomationType;
import mekanism.api.IContentsListener;
import mekanism.api.math.FloatingLong;
import mekanism.common.block.attribute.AttributeEnergy;
import mekanism.common.tile.base.TileEntityMekanism;

import net.minecraft.nbt.CompoundTag;

public class MachineEnergyContainer<TILE extends TileEntityMekanism> {
    private static final String STORED = "stored";
    private final FloatingLong maxEnergy;
    private final FloatingLong energyPerTick;
    private final IContentsListener listener;
    private FloatingLong stored = FloatingLong.ZERO;

    private MachineEnergyContainer(FloatingLong maxEnergy, FloatingLong energyPerTick, IContentsListener listener) {
        this.maxEnergy = maxEnergy;
        this.energyPerTick = energyPerTick;
        this.listener = listener;
    }

    public static <TILE extends TileEntityMekanism> MachineEnergyContainer<TILE> input(TILE tile, IContentsListener listener) {
        AttributeEnergy energy = tile.getBlockType().get(AttributeEnergy.class);
        return new MachineEnergyContainer<>(energy.getStorage(), energy.getUsage(), listener);
    }

    public FloatingLong getEnergy() {
        return stored;
    }

    public void setEnergy(FloatingLong energy) {
        if (!stored.equals(energy)) {
            stored = energy.min(maxEnergy);
            listener.onContentsChanged();
        }
    }

    public FloatingLong getMaxEnergy() {
        return maxEnergy;
    }

    /**
     * This stub keeps usage fixed at the block's base value; Mekanism's container changes it as
     * energy and speed upgrades are installed.
     */
    public FloatingLong getEnergyPerTick() {
        return energyPerTick;
    }

    /** Returns what did not fit. */
    public FloatingLong insert(FloatingLong amount, Action action, AutomationType automationType) {
        FloatingLong accepted = amount.min(maxEnergy.subtract(stored));
        if (action.execute() && !accepted.isZero()) {
            setEnergy(stored.add(accepted));
        }
        return amount.subtract(accepted);
    }

    /** Returns what was taken out. */
    public FloatingLong extract(FloatingLong amount, Action action, AutomationType automationType) {
        // The automation type is ignored here; Mekanism's input container refuses extraction by
        // external automation.
        FloatingLong extracted = amount.min(stored);
        if (action.execute() && !extracted.isZero()) {
            setEnergy(stored.subtract(extracted));
        }
        return extracted;
    }

    public CompoundTag serializeNBT() {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_(STORED, stored.toString());
        return tag;
    }

    public void deserializeNBT(CompoundTag tag) {
        setEnergy(tag.m_128441_(STORED) ? FloatingLong.parseFloatingLong(tag.m_128461_(STORED)) : FloatingLong.ZERO);
    }
}
