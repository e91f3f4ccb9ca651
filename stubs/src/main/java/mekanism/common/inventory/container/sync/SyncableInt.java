// Stand-in for Mekanism's SyncableInt.
package mekanism.common.inventory.container.sync;

import java.util.function.IntConsumer;
import java.util.function.IntSupplier;

import net.minecraft.network.FriendlyByteBuf;

public record SyncableInt(IntSupplier getter, IntConsumer setter) implements ISyncableData {
    public static SyncableInt create(IntSupplier getter, IntConsumer setter) {
        return new SyncableInt(getter, setter);
    }

    @Override
    public void write(FriendlyByteBuf buffer) {
        buffer.m_130130_(getter.getAsInt());
    }

    @Override
    public void read(FriendlyByteBuf buffer) {
        setter.accept(buffer.m_130242_());
    }
}
