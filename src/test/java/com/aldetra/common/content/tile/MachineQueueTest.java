/*
 * Tests of the machine's job queue from request to result: start and resume messages over the
 * network channel, enqueue refusals, energy-driven execution into the QIO frequency, a queue held
 * back by reserved inputs that cannot be returned, and the timing formulas for speed upgrades.
 * Most tests build a bound machine through TestWorld and tick the server until the queue drains or
 * a status key appears.
 */
package com.aldetra.common.content.tile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.aldetra.TestWorld;
import com.aldetra.client.MachineClientState;
import com.aldetra.crafting.job.AutoCraftJob;
import com.aldetra.crafting.job.JobState;
import com.aldetra.model.ItemIdentity;
import com.aldetra.network.ModNetwork;
import com.aldetra.network.packet.C2SResumeMachineJobPacket;
import com.aldetra.network.packet.C2SStartMachineCraftPacket;
import com.aldetra.util.LangKeys;

import java.util.List;
import java.util.Map;

import mekanism.api.Action;
import mekanism.api.AutomationType;
import mekanism.api.math.FloatingLong;
import mekanism.api.security.SecurityMode;
import mekanism.common.content.qio.QIOFrequency;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

class MachineQueueTest {
    private static final ItemStack CHEST = TestWorld.stack("minecraft:chest");

    @Test
    void startMessageQueuesTheCraft() {
        try (TestWorld world = new TestWorld()) {
            AldeTraBlockEntity machine = world.boundMachine(world.qio("minecraft:oak_log", 2L));
            // The job, status key and client state are checked right after sending, with no tick
            // in between.
            ModNetwork.CHANNEL.sendToServer(new C2SStartMachineCraftPacket(world.pos, ItemIdentity.of(CHEST), 1L));
            assertEquals(List.of(JobState.QUEUED), machine.getJobs().stream().map(AutoCraftJob::state).toList());
            assertEquals("block.aldetra.job_queued", machine.getStatusMessageKey());
            assertEquals(1, MachineClientState.get(world.pos).jobs().size());
        }
    }

    @Test
    void refusedStartSaysWhyWithAFailedToast() {
        try (TestWorld world = new TestWorld()) {
            AldeTraBlockEntity machine = world.placeMachine(world.pos, true);
            // With no frequency bound, the start is refused with no_frequency_bound and a Job
            // failed toast naming item and amount.
            ModNetwork.CHANNEL.sendToServer(new C2SStartMachineCraftPacket(world.pos, ItemIdentity.of(CHEST), 1L));
            assertEquals("block.aldetra.no_frequency_bound", machine.getStatusMessageKey());
            assertEquals(List.of("Job failed", "Chest x1", "No QIO frequency bound"), world.toastText());
        }
    }

    @Test
    void enqueueRefusesInvalidAmountsDuplicatesAndAFullQueue() {
        try (TestWorld world = new TestWorld()) {
            AldeTraBlockEntity machine = world.boundMachine(world.qio());
            // Both zero and MAX_REQUEST_AMOUNT + 1 are refused as invalid.
            assertEquals(LangKeys.INVALID_AMOUNT, machine.enqueueCraftWithStatus(world.player, CHEST, 0L).messageKey());
            assertEquals(LangKeys.INVALID_AMOUNT, machine.enqueueCraftWithStatus(world.player, CHEST, AldeTraBlockEntity.MAX_REQUEST_AMOUNT + 1).messageKey());
            assertTrue(machine.enqueueCraft(world.player, CHEST, 1L));
            // The same item and amount again counts as a duplicate, but other amounts do not, so
            // amounts 2 to 24 fill the queue to 24 jobs and the 25th is refused as full.
            assertEquals(LangKeys.DUPLICATE_JOB, machine.enqueueCraftWithStatus(world.player, CHEST, 1L).messageKey());
            for (long amount = 2; amount <= 24; amount++) {
                assertTrue(machine.enqueueCraft(world.player, CHEST, amount));
            }
            assertEquals(LangKeys.QUEUE_FULL, machine.enqueueCraftWithStatus(world.player, CHEST, 25L).messageKey());
        }
    }

    @Test
    void queuedCraftRunsOnEnergyAndPutsTheResultInTheQio() {
        try (TestWorld world = new TestWorld()) {
            QIOFrequency qio = world.qio("minecraft:oak_log", 2L);
            AldeTraBlockEntity machine = world.boundMachine(qio);
            machine.enqueueCraft(world.player, CHEST, 1L);
            world.tickUntil(() -> machine.getJobs().isEmpty(), 200);
            assertEquals(1L, world.stored(qio, "minecraft:chest"));
            assertEquals(0L, world.stored(qio, "minecraft:oak_log"));
            // The craft drew energy, so the store ends below capacity.
            assertTrue(machine.getStoredEnergy().compareTo(machine.getEnergyCapacity()) < 0);
            assertEquals(List.of("Job completed", "Chest x1", "Craft completed"), world.toastText());
        }
    }

    @Test
    void machineWaitsForEnergyThenGoesOn() {
        try (TestWorld world = new TestWorld()) {
            QIOFrequency qio = world.qio("minecraft:oak_log", 2L);
            AldeTraBlockEntity machine = world.placeMachine(world.pos, false);
            world.use(world.player, world.dashboard(qio));
            machine.enqueueCraft(world.player, CHEST, 1L);
            world.tickUntil(() -> "block.aldetra.waiting_energy".equals(machine.getStatusMessageKey()), 100);
            FloatingLong trickle = FloatingLong.createConst(50L);
            machine.getEnergyContainer().insert(trickle, Action.EXECUTE, AutomationType.EXTERNAL);
            // Fifty units alone do not start the work: after three ticks the store still holds
            // exactly 50.
            world.tick(3);
            assertEquals(trickle, machine.getStoredEnergy());
            machine.getEnergyContainer().insert(machine.getEnergyCapacity(), Action.EXECUTE, AutomationType.EXTERNAL);
            world.tickUntil(() -> machine.getJobs().isEmpty(), 200);
            assertEquals(1L, world.stored(qio, "minecraft:chest"));
        }
    }

    @Test
    void reservedInputsThatCannotGoBackHoldTheQueue() {
        try (TestWorld world = new TestWorld()) {
            // With a type capacity of 1 already taken by oak logs, the sand written as reserved
            // has no room to go back; the chest job stays QUEUED for 100 ticks and the sand stays
            // reserved.
            QIOFrequency qio = world.ownedQio(world.player, SecurityMode.PUBLIC, 1, "minecraft:oak_log", 2L);
            AldeTraBlockEntity machine = world.boundMachine(qio);
            CompoundTag tag = machine.m_187480_();
            ItemIdentity sand = ItemIdentity.of(TestWorld.stack("minecraft:sand"));
            AldeTraBlockEntity.writeReservedInputs(tag, Map.of(sand, 1L));
            machine.m_142466_(tag);
            machine.enqueueCraft(world.player, CHEST, 1L);
            world.tick(100);
            assertEquals(List.of(JobState.QUEUED), machine.getJobs().stream().map(AutoCraftJob::state).toList());
            assertEquals(Map.of(sand, 1L), AldeTraBlockEntity.readReservedInputs(machine.m_187480_()));
        }
    }

    @Test
    void speedUpgradesShortenPlanningAndExecution() {
        // 640 units of work take 30 ticks with no upgrades and 23 with three; planning takes 60
        // ticks with none and 20 with five.
        assertEquals(30, AldeTraBlockEntity.executionTicksForWork(640L, 0));
        assertEquals(23, AldeTraBlockEntity.executionTicksForWork(640L, 3));
        assertEquals(60, AldeTraBlockEntity.planningProgressTotalTicks(0));
        assertEquals(20, AldeTraBlockEntity.planningProgressTotalTicks(5));
    }

    @Test
    void resumePutsAFailedJobBackInTheQueue() {
        try (TestWorld world = new TestWorld()) {
            AldeTraBlockEntity machine = world.failedGlassRequest();
            AutoCraftJob failed = machine.getJobs().get(0);
            // Sent from x 20, the resume leaves the job FAILED; back at the start spot it is
            // queued, and after one more tick it is RUNNING.
            world.player.m_6034_(20D, 64D, 0D);
            ModNetwork.CHANNEL.sendToServer(new C2SResumeMachineJobPacket(world.pos, failed.jobId()));
            assertEquals(JobState.FAILED, failed.state());
            world.player.m_6034_(0.5D, 64D, 2.5D);
            world.tick(1);
            ModNetwork.CHANNEL.sendToServer(new C2SResumeMachineJobPacket(world.pos, failed.jobId()));
            assertEquals(JobState.QUEUED, failed.state());
            world.tick(1);
            assertEquals(JobState.RUNNING, failed.state());
        }
    }
}
