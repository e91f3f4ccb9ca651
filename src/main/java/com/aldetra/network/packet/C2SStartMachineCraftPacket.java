/*
 * Client-to-server request to queue a craft of an item on a machine. The item travels as an
 * ItemIdentity and the count as a separate long. The server checks the sender, allowMutatingAction
 * and the target's registration and tag size, then calls enqueueCraftWithStatus with a one-item
 * stack. When the machine resolves, the client gets a new snapshot whether or not the job was
 * accepted, and on refusal also a FAILED job notification carrying the result's message key.
 */
package com.aldetra.network.packet;

import com.aldetra.common.content.tile.AldeTraBlockEntity;
import com.aldetra.crafting.job.JobState;
import com.aldetra.model.ItemIdentity;
import com.aldetra.network.ModNetwork;
import com.aldetra.network.PacketSecurity;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;

public record C2SStartMachineCraftPacket(BlockPos pos, ItemIdentity target, long amount) {
    /**
     * Byte limit handed to hasOversizedTag; a target whose tag exceeds it is dropped before the
     * machine is looked up.
     */
    private static final long MAX_TARGET_TAG_BYTES = 8192;
    public static void encode(C2SStartMachineCraftPacket msg, FriendlyByteBuf buf) {
        buf.m_130064_(msg.pos);
        msg.target.write(buf);
        buf.m_130103_(msg.amount);
    }
    public static C2SStartMachineCraftPacket decode(FriendlyByteBuf buf) {
        return new C2SStartMachineCraftPacket(buf.m_130135_(), ItemIdentity.read(buf), buf.m_130258_());
    }
    public static void handle(C2SStartMachineCraftPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context c = ctx.get();
        c.enqueueWork(() -> {
            ServerPlayer player = c.getSender();
            if (player == null) return;
            if (!PacketSecurity.allowMutatingAction(player)) return;
            if (!msg.target.isRegistered() || msg.target.hasOversizedTag(MAX_TARGET_TAG_BYTES)) return;
            AldeTraBlockEntity te = PacketSecurity.resolveNearbyMachine(player, msg.pos);
            if (te != null) {
                AldeTraBlockEntity.EnqueueResult result =
                        te.enqueueCraftWithStatus(player, msg.target.toStack(1), msg.amount);
                ModNetwork.CHANNEL.sendTo(S2CMachineSnapshotPacket.from(te), player.f_8906_.f_9742_, NetworkDirection.PLAY_TO_CLIENT);
                if (!result.accepted()) {
                    // The notification repeats the requested target and amount with an empty
                    // missing list, so the toast shows what was refused and why through
                    // messageKey, but lists no shortages.
                    ModNetwork.CHANNEL.sendTo(new S2CJobNotificationPacket(msg.target.toStack(1), msg.amount, JobState.FAILED, result.messageKey(), List.of()),
                            player.f_8906_.f_9742_, NetworkDirection.PLAY_TO_CLIENT);
                }
            }
        });
        c.setPacketHandled(true);
    }
}
