// Stand-in for Mekanism's SyncableBoolean.
package mekanism.common.inventory.container.sync;

import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import net.minecraft.network.FriendlyByteBuf;

public record SyncableBoolean(BooleanSupplier getter, Consumer<Boolean> setter) implements ISyncableData {
    public static SyncableBoolean create(BooleanSupplier getter, Consumer<Boolean> setter) {
        return new SyncableBoolean(getter, setter);
    }

    @Override
    public void write(FriendlyByteBuf buffer) {
        buffer.writeBoolean(getter.getAsBoolean());
    }

    @Override
    public void read(FriendlyByteBuf buffer) {
        setter.accept(buffer.readBoolean());
    }
}
