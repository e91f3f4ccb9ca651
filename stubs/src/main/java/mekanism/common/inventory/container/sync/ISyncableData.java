// Stand-in for Mekanism's ISyncableData: a value a menu sends to its client-side twin as bytes.
package mekanism.common.inventory.container.sync;

import net.minecraft.network.FriendlyByteBuf;

public interface ISyncableData {
    void write(FriendlyByteBuf buffer);

    void read(FriendlyByteBuf buffer);
}
