/*
 * Server-to-client notice of a crafting job's outcome, carrying the target stack, amount,
 * JobState, a message key and a list of missing stacks. The client handler forwards every field
 * unchanged to ClientNotifications.showJobFinishedToast on the queued work thread.
 * C2SStartMachineCraftPacket sends it with state FAILED and an empty missing list when a craft is
 * refused.
 */
package com.aldetra.network.packet;

import com.aldetra.client.ClientNotifications;
import com.aldetra.crafting.job.JobState;
import com.aldetra.model.StackAmount;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;

public record S2CJobNotificationPacket(ItemStack target, long amount, JobState state, String detailMessageKey, List<StackAmount> missing) {
    public static void encode(S2CJobNotificationPacket msg, FriendlyByteBuf buf) {
        buf.m_130055_(msg.target);
        buf.m_130103_(msg.amount);
        buf.m_130068_(msg.state);
        buf.m_130070_(msg.detailMessageKey);
        buf.m_236828_(msg.missing, (b, stack) -> stack.write(b));
    }
    public static S2CJobNotificationPacket decode(FriendlyByteBuf buf) {
        // Fields are read in the order encode writes them, and the missing list is rebuilt with
        // one StackAmount.read per entry.
        return new S2CJobNotificationPacket(buf.m_130267_(), buf.m_130258_(), buf.m_130066_(JobState.class), buf.m_130277_(), buf.m_236845_((b) -> StackAmount.read(b)));
    }
    public static void handle(S2CJobNotificationPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context c = ctx.get();
        c.enqueueWork(() -> ClientNotifications.showJobFinishedToast(msg.target, msg.amount, msg.state, msg.detailMessageKey, msg.missing));
        c.setPacketHandled(true);
    }
}
