// Stand-in for Mekanism's SyncableFloatingLong.
package mekanism.common.inventory.container.sync;

import java.util.function.Consumer;
import java.util.function.Supplier;

import mekanism.api.math.FloatingLong;

import net.minecraft.network.FriendlyByteBuf;

public record SyncableFloatingLong(Supplier<FloatingLong> getter, Consumer<FloatingLong> setter) implements ISyncableData {
    public static SyncableFloatingLong create(Supplier<FloatingLong> getter, Consumer<FloatingLong> setter) {
        return new SyncableFloatingLong(getter, setter);
    }

    @Override
    public void write(FriendlyByteBuf buffer) {
        buffer.m_130070_(getter.get().toString());
    }

    @Override
    public void read(FriendlyByteBuf buffer) {
        setter.accept(FloatingLong.parseFloatingLong(buffer.m_130277_()));
    }
}
