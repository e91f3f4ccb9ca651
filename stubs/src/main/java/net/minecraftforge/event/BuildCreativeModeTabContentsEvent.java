// Stand-in for Forge's BuildCreativeModeTabContentsEvent: collects a tab's items.
package net.minecraftforge.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.eventbus.api.Event;

public class BuildCreativeModeTabContentsEvent extends Event {
    private final ResourceKey<?> tab;
    private final List<ItemStack> entries = new ArrayList<>();

    public BuildCreativeModeTabContentsEvent(ResourceKey<?> tab) {
        this.tab = tab;
    }

    public ResourceKey<?> getTabKey() {
        return tab;
    }

    /** accept */
    public void m_246326_(ItemLike item) {
        entries.add(new ItemStack(item));
    }

    /**
     * Returns a plain list, where Forge returns a map of stacks to their tab visibility.
     */
    public List<ItemStack> getEntries() {
        return entries;
    }
}
