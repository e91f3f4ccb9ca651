// Stand-in for Minecraft's CreativeModeTabs: the tab keys.
package net.minecraft.world.item;

import net.minecraft.resources.ResourceKey;

public final class CreativeModeTabs {
    public static final ResourceKey<?> f_256791_ = ResourceKey.create("minecraft:functional_blocks");

    private CreativeModeTabs() {
    }
}
