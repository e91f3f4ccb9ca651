/*
 * Checks that an AutoCraftJob comes back unchanged from its NBT form (save then load) and from its
 * network form (write then read), and that a saved state name no JobState has loads as FAILED.
 */
package com.aldetra.crafting.job;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.aldetra.model.FrequencyTarget;
import com.aldetra.model.ItemIdentity;
import com.aldetra.model.StackAmount;

import io.netty.buffer.Unpooled;

import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

class AutoCraftJobCodecTest {
    private static AutoCraftJob job() {
        AutoCraftJob job = new AutoCraftJob(UUID.randomUUID(), new FrequencyTarget("Storage", false, UUID.randomUUID()),
                UUID.randomUUID(), UUID.randomUUID(), ItemIdentity.of(new ItemStack(Items.CHEST)), 3L, 10L, true);
        // Moves the job to FAILED with a detail key, one missing stack and progress values 1 and
        // 4, so the round trips cover these fields and not only the values set at creation.
        job.updateState(JobState.FAILED, 20L, "aldetra.message.missing_materials",
                List.of(new StackAmount(ItemIdentity.of(new ItemStack(Items.OAK_LOG)), 2L, "Oak Log")), 1, 4);
        return job;
    }

    /**
     * Builds one list of every accessor per job, so a single assertEquals shows all fields at
     * once; it relies on each field type's own equals.
     */
    private static void assertSameJob(AutoCraftJob expected, AutoCraftJob actual) {
        assertEquals(List.of(expected.jobId(), expected.frequencyTarget(), expected.requesterId(), expected.rootJobId(),
                expected.targetItem(), expected.requestedAmount(), expected.createdGameTime(), expected.state(),
                expected.updatedGameTime(), expected.detailMessage(), expected.missingStacks(), expected.progressUnits(),
                expected.progressTotalUnits(), expected.intermediateJob()),
                List.of(actual.jobId(), actual.frequencyTarget(), actual.requesterId(), actual.rootJobId(),
                actual.targetItem(), actual.requestedAmount(), actual.createdGameTime(), actual.state(),
                actual.updatedGameTime(), actual.detailMessage(), actual.missingStacks(), actual.progressUnits(),
                actual.progressTotalUnits(), actual.intermediateJob()));
    }

    @Test
    void jobSurvivesNbtAndBufferRoundTrips() {
        AutoCraftJob job = job();
        assertSameJob(job, AutoCraftJob.load(job.save()));
        FriendlyByteBuf buffer = new FriendlyByteBuf(Unpooled.buffer());
        job.write(buffer);
        assertSameJob(job, AutoCraftJob.read(buffer));
        // No bytes may be left after read, which catches a write that puts out more than read
        // takes.
        assertEquals(0, buffer.readableBytes());
    }

    @Test
    void unknownSavedStateLoadsAsFailed() {
        CompoundTag tag = job().save();
        // Overwrites the saved state with a name that matches no JobState.
        tag.m_128359_("state", "EXPLODED");
        assertEquals(JobState.FAILED, AutoCraftJob.load(tag).state());
    }
}
