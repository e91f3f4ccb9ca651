// Stand-in for Mekanism's TileComponentConfig. Side configuration is not rebuilt: it keeps the
// slot info it is given, per transmission type.
package mekanism.common.tile.component;

import java.util.EnumMap;
import java.util.Map;

import mekanism.common.lib.transmitter.TransmissionType;
import mekanism.common.tile.base.TileEntityMekanism;
import mekanism.common.tile.component.config.ConfigInfo;

public class TileComponentConfig {
    private final Map<TransmissionType, ConfigInfo> configs = new EnumMap<>(TransmissionType.class);

    public TileComponentConfig(TileEntityMekanism tile, TransmissionType... types) {
        for (TransmissionType type : types) {
            configs.put(type, new ConfigInfo());
        }
    }

    public void setupInputConfig(TransmissionType type, Object container) {
    }

    public ConfigInfo getConfig(TransmissionType type) {
        return configs.get(type);
    }
}
