// Stand-in for Mekanism's TileComponentEjector. Auto-eject is not rebuilt here.
package mekanism.common.tile.component;

import mekanism.common.lib.transmitter.TransmissionType;
import mekanism.common.tile.base.TileEntityMekanism;

public class TileComponentEjector {
    public TileComponentEjector(TileEntityMekanism tile) {
    }

    public TileComponentEjector setOutputData(TileComponentConfig config, TransmissionType... types) {
        return this;
    }
}
