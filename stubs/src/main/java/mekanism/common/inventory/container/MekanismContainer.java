// Stand-in for Mekanism's MekanismContainer: tracked data, sent each server tick to the matching
// menu of the player's client, encoded as bytes.
package mekanism.common.inventory.container;

import io.netty.buffer.Unpooled;

import java.util.ArrayList;
import java.util.List;

import mekanism.common.inventory.container.sync.ISyncableData;
import mekanism.common.registration.impl.ContainerTypeRegistryObject;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

public abstract class MekanismContainer extends AbstractContainerMenu {
    protected final Inventory inv;
    private final List<ISyncableData> trackedData = new ArrayList<>();

    protected MekanismContainer(ContainerTypeRegistryObject<?> type, int id, Inventory inv) {
        super(type.get(), id);
        this.inv = inv;
    }

    public void track(ISyncableData data) {
        trackedData.add(data);
    }

    protected void addSlots() {
    }

    protected void addInventorySlots(Inventory inv) {
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        return ItemStack.f_41583_;
    }

    @Override
    public boolean m_6875_(Player player) {
        return true;
    }

    @Override
    public void m_38946_() {
        // Mekanism sends changed tracked values to clients in network packets; this stub copies
        // all of them straight into the local client's matching menu.
        Player client = Minecraft.m_91087_().f_91074_;
        if (client == null || client == inv.f_35978_ || !client.m_20148_().equals(inv.f_35978_.m_20148_())
                || !(client.f_36096_ instanceof MekanismContainer clientMenu) || clientMenu.f_38840_ != f_38840_) {
            return;
        }
        FriendlyByteBuf buffer = new FriendlyByteBuf(Unpooled.buffer());
        trackedData.forEach(data -> data.write(buffer));
        clientMenu.trackedData.forEach(data -> data.read(buffer));
    }
}
