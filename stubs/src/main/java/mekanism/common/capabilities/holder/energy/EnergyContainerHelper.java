// Stand-in for Mekanism's EnergyContainerHelper: gathers a tile's energy containers (sides are
// not configured here).
package mekanism.common.capabilities.holder.energy;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import mekanism.common.capabilities.energy.MachineEnergyContainer;
import mekanism.common.tile.component.TileComponentConfig;

import net.minecraft.core.Direction;

public final class EnergyContainerHelper {
    private final List<MachineEnergyContainer<?>> containers = new ArrayList<>();

    private EnergyContainerHelper() {
    }

    /**
     * The facing and config suppliers are ignored in this stub, whereas Mekanism's helper uses
     * them to choose the sides on which each energy container is exposed.
     */
    public static EnergyContainerHelper forSideWithConfig(Supplier<Direction> facing, Supplier<TileComponentConfig> config) {
        return new EnergyContainerHelper();
    }

    public void addContainer(MachineEnergyContainer<?> container) {
        containers.add(container);
    }

    public IEnergyContainerHolder build() {
        List<MachineEnergyContainer<?>> built = List.copyOf(containers);
        return () -> built;
    }
}
