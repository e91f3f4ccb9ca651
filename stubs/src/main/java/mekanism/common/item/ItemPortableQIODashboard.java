// Stand-in for Mekanism's portable QIO dashboard item: its stack remembers a QIO frequency.
package mekanism.common.item;

import java.util.UUID;

import mekanism.api.security.SecurityMode;
import mekanism.common.lib.frequency.Frequency;
import mekanism.common.lib.frequency.FrequencyManager;
import mekanism.common.lib.frequency.FrequencyType;
import mekanism.common.lib.frequency.IFrequencyItem;
import mekanism.common.util.ItemDataUtils;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class ItemPortableQIODashboard extends Item implements IFrequencyItem {
    private static final String FREQUENCY = "frequency";

    public ItemPortableQIODashboard(Properties properties) {
        super(properties);
    }

    @Override
    public Frequency getFrequency(ItemStack stack) {
        CompoundTag data = ItemDataUtils.getDataMapIfPresent(stack);
        if (data == null || !data.m_128441_(FREQUENCY)) {
            return null;
        }
        CompoundTag saved = data.m_128469_(FREQUENCY);
        FrequencyManager<?> manager = saved.m_128471_("public")
                ? FrequencyType.QIO.getManagerWrapper().getPublicManager()
                : FrequencyType.QIO.getManagerWrapper().getPrivateManager(saved.m_128342_("owner"));
        return manager.getFrequency(saved.m_128461_("name"));
    }

    @Override
    public void setFrequency(ItemStack stack, Frequency frequency) {
        CompoundTag saved = new CompoundTag();
        saved.m_128359_("name", frequency.getName());
        saved.m_128379_("public", frequency.getSecurity() == SecurityMode.PUBLIC);
        UUID owner = frequency.getOwner();
        if (owner != null) {
            saved.m_128362_("owner", owner);
        }
        ItemDataUtils.getDataMap(stack).m_128365_(FREQUENCY, saved);
    }
}
