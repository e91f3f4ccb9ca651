// Stand-in for Mekanism's MekanismSounds: sounds are not played here.
package mekanism.common.registries;

import net.minecraft.sounds.SoundEvent;

public final class MekanismSounds {
    public static final SoundEvent METALLURGIC_INFUSER = SoundEvent.of("mekanism:tile.machine.metallurgic_infuser");

    private MekanismSounds() {
    }
}
