/*
 * Handles a client request to resume a job on a machine at a block position. The handler runs
 * queued on the server thread, checks the sender through PacketSecurity, asks the resolved machine
 * to resume the job, and on success sends that player a fresh machine snapshot.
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

public record C2SResumeMachineJobPacket(BlockPos pos, UUID jobId) {
    public static void encode(C2SResumeMachineJobPacket packet, FriendlyByteBuf buffer) {
        buffer.m_130064_(packet.pos);
        buffer.m_130077_(packet.jobId);
    }

    public static C2SResumeMachineJobPacket decode(FriendlyByteBuf buffer) {
        // Reads fields in the order encode writes them, position then UUID; changing one order
        // without the other misreads both.
        return new C2SResumeMachineJobPacket(buffer.m_130135_(), buffer.m_130259_());
    }

    public static void handle(C2SResumeMachineJobPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null) {
                return;
            }

            // A failed check drops the request silently, with no reply.
            if (!PacketSecurity.allowMutatingAction(player)) {
                return;
            }
            AldeTraBlockEntity tile = PacketSecurity.resolveNearbyMachine(player, packet.pos);
            // A snapshot is sent only when a nearby machine resolved and resumeJob returned true.
            if (tile != null && tile.resumeJob(player.f_8924_, packet.jobId)) {
                ModNetwork.CHANNEL.sendTo(S2CMachineSnapshotPacket.from(tile), player.f_8906_.f_9742_, NetworkDirection.PLAY_TO_CLIENT);
            }
        });
        // Marked handled at once, before the queued work has run.
        context.setPacketHandled(true);
    }
}
