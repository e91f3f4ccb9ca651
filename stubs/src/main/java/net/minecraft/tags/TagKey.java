// Stand-in for Minecraft's TagKey: a tag's id.
package net.minecraft.tags;

import net.minecraft.resources.ResourceLocation;

public record TagKey<T>(ResourceLocation f_203868_) {
    public static <T> TagKey<T> create(String id) {
        return new TagKey<>(ResourceLocation.parse(id));
    }
}
