/*
 * Client-to-server request to cancel one job on a machine, identified by block position and job
 * UUID. Queued work drops the request if there is no sender or PacketSecurity refuses the action,
 * then looks the machine up near the player. Only when cancelJob reports success does it reply
 * with a fresh S2CMachineSnapshotPacket, so the client view reflects the removal.
 */
package com.aldetra.network.packet;

import com.aldetra.common.content.tile.AldeTraBlockEntity;
import com.aldetra.network.ModNetwork;
import com.aldetra.network.PacketSecurity;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;

public record C2SCancelMachineJobPacket(BlockPos pos, UUID jobId) {
    public static void encode(C2SCancelMachineJobPacket msg, FriendlyByteBuf buf) { buf.m_130064_(msg.pos); buf.m_130077_(msg.jobId); }
    /**
     * Reads the position and then the UUID, the same order encode writes them; swapping either
     * side would misread the packet.
     */
    public static C2SCancelMachineJobPacket decode(FriendlyByteBuf buf) { return new C2SCancelMachineJobPacket(buf.m_130135_(), buf.m_130259_()); }
    public static void handle(C2SCancelMachineJobPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context c = ctx.get();
        c.enqueueWork(() -> {
            ServerPlayer player = c.getSender();
            if (player == null) return;
            if (!PacketSecurity.allowMutatingAction(player)) return;
            AldeTraBlockEntity te = PacketSecurity.resolveNearbyMachine(player, msg.pos);
            if (te != null && te.cancelJob(player.f_8924_, msg.jobId)) {
                ModNetwork.CHANNEL.sendTo(S2CMachineSnapshotPacket.from(te), player.f_8906_.f_9742_, NetworkDirection.PLAY_TO_CLIENT);
            }
        });
        c.setPacketHandled(true);
    }
}
