/*
 * Client-to-server request that empties a machine's missing-ingredients list. Once the sender
 * exists and PacketSecurity allows a mutating action, the machine near the player is resolved and
 * clearMissingList runs. The updated snapshot is then sent back so the client stops showing the
 * old missing entries.
 */
package com.aldetra.network.packet;

import com.aldetra.common.content.tile.AldeTraBlockEntity;
import com.aldetra.network.ModNetwork;
import com.aldetra.network.PacketSecurity;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;

public record C2SClearMachineMissingPacket(BlockPos pos) {
    public static void encode(C2SClearMachineMissingPacket msg, FriendlyByteBuf buf) { buf.m_130064_(msg.pos); }
    public static C2SClearMachineMissingPacket decode(FriendlyByteBuf buf) { return new C2SClearMachineMissingPacket(buf.m_130135_()); }
    public static void handle(C2SClearMachineMissingPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context c = ctx.get();
        c.enqueueWork(() -> {
            ServerPlayer player = c.getSender();
            if (player == null) return;
            if (!PacketSecurity.allowMutatingAction(player)) return;
            // A null result from resolveNearbyMachine ends the request silently, with nothing
            // changed and no snapshot sent.
            AldeTraBlockEntity te = PacketSecurity.resolveNearbyMachine(player, msg.pos);
            if (te != null) {
                te.clearMissingList();
                ModNetwork.CHANNEL.sendTo(S2CMachineSnapshotPacket.from(te), player.f_8906_.f_9742_, NetworkDirection.PLAY_TO_CLIENT);
            }
        });
        c.setPacketHandled(true);
    }
}
