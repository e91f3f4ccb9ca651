// Stand-in for Minecraft's SoundEvents: the four the toasts name.
package net.minecraft.sounds;

import net.minecraft.core.Holder;

public final class SoundEvents {
    public static final SoundEvent f_12496_ = SoundEvent.of("minecraft:entity.player.levelup");
    public static final SoundEvent f_12497_ = SoundEvent.of("minecraft:ui.toast.in");
    /**
     * Keyless here, unlike the game's registered holders.
     */
    public static final Holder<SoundEvent> f_12209_ = Holder.direct(SoundEvent.of("minecraft:block.note_block.bass"));
    public static final Holder<SoundEvent> f_12490_ = Holder.direct(SoundEvent.of("minecraft:ui.button.click"));

    private SoundEvents() {
    }
}
