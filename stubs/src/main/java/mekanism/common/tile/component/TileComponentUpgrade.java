// Stand-in for Mekanism's TileComponentUpgrade: the installed upgrades of a tile.
package mekanism.common.tile.component;

import java.util.EnumMap;
import java.util.Map;

import mekanism.api.Upgrade;
import mekanism.common.inventory.container.MekanismContainer;
import mekanism.common.inventory.container.sync.SyncableInt;
import mekanism.common.tile.base.TileEntityMekanism;

import net.minecraft.nbt.CompoundTag;

public class TileComponentUpgrade implements ITileComponent {
    private static final String NBT_KEY = "componentUpgrade";
    private final TileEntityMekanism tile;
    private final Map<Upgrade, Integer> upgrades = new EnumMap<>(Upgrade.class);
    /** The upgrade slots; item slots and side configuration are not rebuilt here. */
    private final Object upgradeSlot = new Object();
    private final Object upgradeOutputSlot = new Object();

    public TileComponentUpgrade(TileEntityMekanism tile) {
        this.tile = tile;
        tile.addComponent(this);
    }

    public int getUpgrades(Upgrade upgrade) {
        return upgrades.getOrDefault(upgrade, 0);
    }

    /** Installs up to the upgrade's maximum; returns how many were added. */
    public int addUpgrades(Upgrade upgrade, int count) {
        if (!tile.supportsUpgrade(upgrade)) {
            return 0;
        }
        int added = Math.min(count, upgrade.getMax() - getUpgrades(upgrade));
        upgrades.put(upgrade, getUpgrades(upgrade) + added);
        tile.markForSave();
        return added;
    }

    /** Brings the installed counts to the client's copy of the tile while the menu is open. */
    public void trackForMainContainer(MekanismContainer container) {
        for (Upgrade upgrade : Upgrade.values()) {
            container.track(SyncableInt.create(() -> getUpgrades(upgrade), count -> upgrades.put(upgrade, count)));
        }
    }

    public Object getUpgradeSlot() {
        return upgradeSlot;
    }

    public Object getUpgradeOutputSlot() {
        return upgradeOutputSlot;
    }

    @Override
    public void read(CompoundTag tag) {
        CompoundTag saved = tag.m_128469_(NBT_KEY);
        upgrades.clear();
        for (Upgrade upgrade : Upgrade.values()) {
            if (saved.m_128451_(upgrade.name()) > 0) {
                upgrades.put(upgrade, saved.m_128451_(upgrade.name()));
            }
        }
    }

    @Override
    public void write(CompoundTag tag) {
        CompoundTag saved = new CompoundTag();
        upgrades.forEach((upgrade, count) -> saved.m_128405_(upgrade.name(), count));
        tag.m_128365_(NBT_KEY, saved);
    }
}
