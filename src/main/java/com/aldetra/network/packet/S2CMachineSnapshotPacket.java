/*
 * Server-to-client snapshot of one machine: its job list, status key, bound frequency name,
 * current recipe output with index and progress counters, overall progress, and the missing stacks
 * with stored amounts computed for them. from() gathers these from an AldeTraBlockEntity on the
 * server, encode and decode carry them in a fixed field order, and the client handler copies them
 * into a MachineClientState.Snapshot. Each of the C2S machine packets replies with one of these,
 * the cancel request only when it succeeds.
 */
package com.aldetra.network.packet;

import com.aldetra.client.MachineClientState;
import com.aldetra.common.content.tile.AldeTraBlockEntity;
import com.aldetra.crafting.job.AutoCraftJob;
import com.aldetra.model.StackAmount;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;

public record S2CMachineSnapshotPacket(BlockPos pos, List<AutoCraftJob> jobs, String statusKey, String frequencyName,
                                       ItemStack currentRecipe, int currentRecipeIndex, int currentRecipeTotal,
                                       int recipeProgress, int recipeProgressTotal, int overallProgress, int overallProgressTotal,
                                       List<StackAmount> missing, List<Long> missingStored) {
    /**
     * getLastMissingStacks is called once, and that same list is both sent and passed to
     * getStoredAmounts, so missingStored is computed for exactly the stacks the client receives.
     */
    public static S2CMachineSnapshotPacket from(AldeTraBlockEntity te) {
        List<StackAmount> missing = te.getLastMissingStacks();
        return new S2CMachineSnapshotPacket(te.m_58899_(), te.getJobs(), te.getStatusMessageKey(),
                te.getBoundFrequency() == null ? "" : te.getBoundFrequency().name(),
                te.getCurrentRecipeOutput(), te.getCurrentRecipeIndex(), te.getCurrentRecipeTotal(),
                te.getCurrentRecipeProgress(), te.getCurrentRecipeProgressRequired(),
                te.getOverallProgressUnits(), te.getOverallProgressRequired(), missing, te.getStoredAmounts(missing));
    }

    public static void encode(S2CMachineSnapshotPacket msg, FriendlyByteBuf buf) {
        buf.m_130064_(msg.pos);
        buf.m_236828_(msg.jobs, (b, job) -> job.write(b));
        buf.m_130070_(msg.statusKey);
        buf.m_130070_(msg.frequencyName);
        buf.m_130055_(msg.currentRecipe);
        // These six ints are written with one method and read back in decode with a matching one,
        // so their order must stay identical on both sides.
        buf.m_130130_(msg.currentRecipeIndex);
        buf.m_130130_(msg.currentRecipeTotal);
        buf.m_130130_(msg.recipeProgress);
        buf.m_130130_(msg.recipeProgressTotal);
        buf.m_130130_(msg.overallProgress);
        buf.m_130130_(msg.overallProgressTotal);
        buf.m_236828_(msg.missing, (b, missing) -> missing.write(b));
        buf.m_236828_(msg.missingStored, (b, stored) -> b.m_130103_(stored));
    }

    /**
     * Java evaluates these arguments left to right, so the buffer is read in the same sequence
     * encode wrote it. The record's component order and the wire order must therefore stay in
     * step.
     */
    public static S2CMachineSnapshotPacket decode(FriendlyByteBuf buf) {
        return new S2CMachineSnapshotPacket(buf.m_130135_(), buf.m_236845_(AutoCraftJob::read), buf.m_130277_(), buf.m_130277_(),
                buf.m_130267_(), buf.m_130242_(), buf.m_130242_(), buf.m_130242_(), buf.m_130242_(),
                buf.m_130242_(), buf.m_130242_(), buf.m_236845_((b) -> StackAmount.read(b)), buf.m_236845_((b) -> b.m_130258_()));
    }

    public static void handle(S2CMachineSnapshotPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context c = ctx.get();
        c.enqueueWork(() -> MachineClientState.put(new MachineClientState.Snapshot(
                msg.pos, msg.jobs, msg.statusKey, msg.frequencyName, msg.currentRecipe,
                msg.currentRecipeIndex, msg.currentRecipeTotal, msg.recipeProgress, msg.recipeProgressTotal,
                msg.overallProgress, msg.overallProgressTotal, msg.missing, msg.missingStored
        )));
        c.setPacketHandled(true);
    }
}
