/*
 * Drives PlanningTaskManager through its limits: a full backlog, cancelling a task and shutting
 * down.
 */
package com.aldetra.crafting.planning;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.aldetra.TestWorld;
import com.aldetra.crafting.request.AutoCraftRequest;
import com.aldetra.crafting.simulation.QioInventorySnapshot;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

class PlanningTaskManagerTest {
    @Test
    void fullBacklogIsRefusedCancelledTasksAreGoneAndShutdownRefusesAll() {
        try (TestWorld world = new TestWorld()) {
            PlanningTaskManager manager = new PlanningTaskManager(world.level);
            AutoCraftRequest request = AutoCraftRequest.fromStack(new ItemStack(Items.STICK), 4L);
            QioInventorySnapshot snapshot = QioInventorySnapshot.ofCounts(Map.of(), 100L, 8);
            List<UUID> tasks = new ArrayList<>();
            // Fills the manager to MAX_ACTIVE_TASKS with identical requests against an empty
            // snapshot; each accepted submission returns a task id.
            for (int i = 0; i < PlanningTaskManager.MAX_ACTIVE_TASKS; i++) {
                tasks.add(manager.submitPlanningTask(UUID.randomUUID(), request, snapshot, List.of()));
                assertNotNull(tasks.get(i));
            }
            // One more submission is refused with null rather than an exception.
            assertNull(manager.submitPlanningTask(UUID.randomUUID(), request, snapshot, List.of()));

            // Cancelling succeeds once; a second cancel of the same id returns false, and the task
            // then neither runs nor has a result to poll.
            assertTrue(manager.cancelTask(tasks.get(0)));
            assertFalse(manager.cancelTask(tasks.get(0)));
            assertFalse(manager.isTaskRunning(tasks.get(0)));
            assertTrue(manager.pollResult(tasks.get(0)).isEmpty());

            manager.shutdown();
            // After shutdown, submissions come back null even though the cancel freed a slot.
            assertNull(manager.submitPlanningTask(UUID.randomUUID(), request, snapshot, List.of()));
        }
    }
}
