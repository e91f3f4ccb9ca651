// Stand-in for Mekanism's items: the portable QIO dashboard, registered when the class loads.
package mekanism.common.registries;

import mekanism.common.item.ItemPortableQIODashboard;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraftforge.registries.ForgeRegistries;

public final class MekanismItems {
    public static final ItemPortableQIODashboard PORTABLE_QIO_DASHBOARD = new ItemPortableQIODashboard(new Item.Properties().m_41487_(1));

    static {
        ForgeRegistries.ITEMS.register(ResourceLocation.parse("mekanism:portable_qio_dashboard"), PORTABLE_QIO_DASHBOARD);
    }

    private MekanismItems() {
    }
}
