// Stand-in for Minecraft's Item: only what the QIO AutoCrafter calls.
package net.minecraft.world.item;

import java.util.LinkedHashSet;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.registries.ForgeRegistries;

public class Item implements ItemLike {
    private final int maxStackSize;
    final Set<TagKey<Item>> tags = new LinkedHashSet<>();

    public Item(Properties properties) {
        this.maxStackSize = properties.maxStackSize;
    }

    @Override
    public Item m_5456_() {
        return this;
    }

    /** getMaxStackSize */
    public int m_41459_() {
        return maxStackSize;
    }

    /** getDescriptionId */
    public String m_5524_() {
        // Unlike the game, an unregistered item fails here on its null key, and slashes in the
        // path are not turned into dots.
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(this);
        return "item." + id.m_135827_() + "." + id.m_135815_();
    }

    public Holder<Item> builtInRegistryHolder() {
        return new Holder<>(this, Optional.of(new ResourceKey<>(ForgeRegistries.ITEMS.getKey(this))), Set.copyOf(tags));
    }

    public static class Properties {
        private int maxStackSize = 64;

        /** stacksTo */
        public Properties m_41487_(int maxStackSize) {
            this.maxStackSize = maxStackSize;
            return this;
        }
    }
}
