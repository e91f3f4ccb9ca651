// Stand-in for Minecraft's SoundEvent: sounds are not played here.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public record SoundEvent(ResourceLocation location) {
    public static SoundEvent of(String id) {
        return new SoundEvent(ResourceLocation.parse(id));
    }
}
