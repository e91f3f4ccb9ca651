// Stand-in for Mekanism's SyncableEnum: sent as the index, read back through the decoder.
package mekanism.common.inventory.container.sync;

import java.util.function.Consumer;
import java.util.function.IntFunction;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;

public record SyncableEnum<E extends Enum<E>>(IntFunction<E> decoder, E defaultValue, Supplier<E> getter, Consumer<E> setter)
        implements ISyncableData {
    public static <E extends Enum<E>> SyncableEnum<E> create(IntFunction<E> decoder, E defaultValue, Supplier<E> getter, Consumer<E> setter) {
        return new SyncableEnum<>(decoder, defaultValue, getter, setter);
    }

    @Override
    public void write(FriendlyByteBuf buffer) {
        E value = getter.get();
        buffer.m_130130_((value == null ? defaultValue : value).ordinal());
    }

    @Override
    public void read(FriendlyByteBuf buffer) {
        setter.accept(decoder.apply(buffer.m_130242_()));
    }
}
