// Stand-in for Mekanism's IEnergyContainerHolder.
package mekanism.common.capabilities.holder.energy;

import java.util.List;

import mekanism.common.capabilities.energy.MachineEnergyContainer;

@FunctionalInterface
public interface IEnergyContainerHolder {
    List<MachineEnergyContainer<?>> getEnergyContainers();
}
