/*
 * Server-side tests of the machine block: binding by dashboard and its refusals, facing under
 * rotation and mirroring, dropping and re-placing with data, returning reserved inputs on break,
 * and saving and loading through NBT. Results are read from the player's newest action-bar
 * message, the machine's getters and the static NBT helpers of AldeTraBlockEntity.
 */
package com.aldetra.common.content.tile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.aldetra.TestWorld;
import com.aldetra.crafting.job.AutoCraftJob;
import com.aldetra.crafting.job.JobState;
import com.aldetra.model.FrequencyTarget;
import com.aldetra.model.ItemIdentity;

import java.util.List;
import java.util.Map;

import mekanism.api.Upgrade;
import mekanism.api.security.SecurityMode;
import mekanism.common.content.qio.QIOFrequency;
import mekanism.common.lib.frequency.FrequencyType;
import mekanism.common.lib.security.SecurityFrequency;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

import org.junit.jupiter.api.Test;

class MachineBlockTest {
    /**
     * Only the newest message is read, since several uses in one test append to the same list.
     */
    private static String lastMessage(ServerPlayer player) {
        return player.actionBar.get(player.actionBar.size() - 1).getString();
    }

    @Test
    void dashboardBindsTheMachine() {
        try (TestWorld world = new TestWorld()) {
            QIOFrequency qio = world.qio();
            AldeTraBlockEntity machine = world.placeMachine(world.pos, true);
            world.use(world.player, world.dashboard(qio));
            assertEquals("Bound to QIO frequency: Storage", lastMessage(world.player));
            assertEquals(FrequencyTarget.of(qio), machine.getBoundFrequency());
        }
    }

    @Test
    void bindingIsRefusedToStrangersAndWhileBusyButAllowedToTrustedPlayers() {
        try (TestWorld world = new TestWorld()) {
            ServerPlayer owner = world.player;
            // The trusted-mode frequency holds two logs, enough for the chest queued below.
            AldeTraBlockEntity machine = world.boundMachine(world.ownedQio(owner, SecurityMode.TRUSTED, 64, "minecraft:oak_log", 2L));
            ServerPlayer stranger = world.join();
            QIOFrequency strangers = world.ownedQio(stranger, SecurityMode.PRIVATE, 64);
            // The stranger is not yet trusted by the owner, so this rebind is refused for access.
            world.use(stranger, world.dashboard(strangers));
            assertEquals("You may not use this QIO AutoCrafter's frequency.", lastMessage(stranger));

            // Adding the stranger to the owner's trusted list gets past the access check, so the
            // next refusal comes from the queued job instead.
            FrequencyType.SECURITY.getManagerWrapper().getPublicManager().addFrequency(new SecurityFrequency(owner.m_20148_()))
                    .getTrustedUUIDs().add(stranger.m_20148_());
            machine.enqueueCraft(owner, TestWorld.stack("minecraft:chest"), 1L);
            world.tick(1);
            world.use(stranger, world.dashboard(strangers));
            assertEquals("The machine is busy; wait until it is idle to rebind it.", lastMessage(stranger));

            // Once the queue drains, the same rebind by the now-trusted stranger succeeds.
            world.tickUntil(() -> machine.getJobs().isEmpty(), 200);
            world.use(stranger, world.dashboard(strangers));
            assertEquals(FrequencyTarget.of(strangers), machine.getBoundFrequency());
        }
    }

    @Test
    void reservedInputsThatCannotGoBackKeepTheMachineBusy() {
        try (TestWorld world = new TestWorld()) {
            AldeTraBlockEntity machine = world.placeMachine(world.pos, true);
            CompoundTag tag = machine.m_187480_();
            // The bound frequency Gone is never added to a manager, and two oak logs are written
            // as reserved; loading this tag gives the machine inputs with nowhere to return, so
            // rebinding is refused as busy.
            tag.m_128365_("BoundFrequency", new FrequencyTarget("Gone", true, null).save());
            AldeTraBlockEntity.writeReservedInputs(tag, Map.of(ItemIdentity.of(TestWorld.stack("minecraft:oak_log")), 2L));
            machine.m_142466_(tag);
            world.use(world.player, world.dashboard(world.qio()));
            assertEquals("The machine is busy; wait until it is idle to rebind it.", lastMessage(world.player));
        }
    }

    @Test
    void breakingDropsTheMachineWithItsDataAndPlacingRestoresIt() {
        try (TestWorld world = new TestWorld()) {
            AldeTraBlockEntity machine = world.boundMachine(world.qio());
            machine.getComponent().addUpgrades(Upgrade.SPEED, 2);
            BlockState state = world.level.m_8055_(world.pos);
            // Placed by the north-facing player, the machine faces SOUTH toward the player; a
            // clockwise 90 rotation gives WEST and a left-right mirror gives NORTH.
            assertEquals(Direction.SOUTH, state.m_61143_(BlockStateProperties.f_61374_));
            assertEquals(Direction.WEST, state.m_60717_(Rotation.CLOCKWISE_90).m_61143_(BlockStateProperties.f_61374_));
            assertEquals(Direction.NORTH, state.m_60715_(Mirror.LEFT_RIGHT).m_61143_(BlockStateProperties.f_61374_));

            // Breaking with drops must leave no block entity and exactly one dropped stack.
            world.level.m_46961_(world.pos, true);
            assertNull(world.level.m_7702_(world.pos));
            assertEquals(1, world.level.drops.size());
            ItemStack drop = world.level.drops.get(0);
            world.player.m_21008_(InteractionHand.MAIN_HAND, drop);
            BlockPos elsewhere = new BlockPos(2, 64, 0);
            ((net.minecraft.world.item.BlockItem) drop.m_41720_()).m_40576_(
                    new net.minecraft.world.item.context.BlockPlaceContext(world.player, InteractionHand.MAIN_HAND, elsewhere));
            AldeTraBlockEntity placed = (AldeTraBlockEntity) world.level.m_7702_(elsewhere);
            // Energy, binding name and speed upgrades carry over from the broken machine into the
            // one placed at elsewhere.
            assertEquals(machine.getStoredEnergy(), placed.getStoredEnergy());
            assertEquals("Storage", placed.getBoundFrequency().name());
            assertEquals(2, placed.speedUpgrades());
        }
    }

    @Test
    void breakingWhileInputsAreReservedReturnsThemToTheQio() {
        try (TestWorld world = new TestWorld()) {
            QIOFrequency qio = world.qio("minecraft:oak_log", 2L);
            AldeTraBlockEntity machine = world.runningChestCraft(qio);
            // Both logs are reserved while the craft runs, so storage holds 0 until the break puts
            // them back.
            assertEquals(0L, world.stored(qio, "minecraft:oak_log"));
            world.level.m_46961_(world.pos, true);
            assertEquals(2L, world.stored(qio, "minecraft:oak_log"));
        }
    }

    @Test
    void savedMachineKeepsBindingJobsAndReservedInputs() {
        try (TestWorld world = new TestWorld()) {
            QIOFrequency qio = world.qio("minecraft:oak_log", 2L);
            AldeTraBlockEntity machine = world.runningChestCraft(qio);
            CompoundTag saved = machine.m_187480_();
            // An empty entry is appended to the saved Jobs list; after loading there is still just
            // one job, and the running job comes back as QUEUED.
            saved.m_128437_("Jobs", CompoundTag.TAG_COMPOUND).add(new CompoundTag());

            AldeTraBlockEntity loaded = new AldeTraBlockEntity(world.pos, world.level.m_8055_(world.pos));
            loaded.m_142466_(saved);
            assertEquals("Storage", loaded.getBoundFrequency().name());
            assertEquals(List.of(JobState.QUEUED), loaded.getJobs().stream().map(AutoCraftJob::state).toList());
            // The saved tag still records the two reserved oak logs.
            assertEquals(Map.of(ItemIdentity.of(TestWorld.stack("minecraft:oak_log")), 2L), AldeTraBlockEntity.readReservedInputs(saved));

            CompoundTag many = new CompoundTag();
            ListTag jobs = new ListTag();
            for (int i = 0; i < 30; i++) {
                jobs.add(machine.getJobs().get(0).save());
            }
            many.m_128365_("Jobs", jobs);
            // Thirty copies of one job load as 24, the same limit at which MachineQueueTest's
            // queue reports full.
            assertEquals(24, AldeTraBlockEntity.readJobsFromNbt(many, world.pos).size());
        }
    }
}
