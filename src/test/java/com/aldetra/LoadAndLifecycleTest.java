/*
 * JUnit tests that each build a fresh TestWorld in try-with-resources, so the server stops and the
 * client logs out after every test. One test looks the mod's content up under a single id in the
 * Forge registries and sends a resume message on the channel. Another posts a level-unload event,
 * then a server-about-to-start event, then stops the server, and checks after each step that the
 * planning manager fetched just before it is shut down. The last runs every registered game test
 * and checks that the named planner tests are present and passed.
 */
package com.aldetra;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.aldetra.common.content.block.AldeTraBlock;
import com.aldetra.crafting.planning.PlanningTaskManager;
import com.aldetra.crafting.planning.PlanningTaskManagerRegistry;
import com.aldetra.network.ModNetwork;
import com.aldetra.network.packet.C2SResumeMachineJobPacket;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.gametest.framework.GameTestRegistry;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.event.server.ServerAboutToStartEvent;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.Test;

class LoadAndLifecycleTest {
    @Test
    void loadingTheModRegistersItsContentAndMessages() {
        try (TestWorld world = new TestWorld()) {
            // Block, item, block entity type and menu type are all looked up under this one id, so
            // a single key serves every registry checked below.
            ResourceLocation id = ResourceLocation.parse("aldetra:aldetra");
            assertInstanceOf(AldeTraBlock.class, ForgeRegistries.BLOCKS.getValue(id));
            Item item = ForgeRegistries.ITEMS.getValue(id);
            // The item's m_41459_ value must be exactly 1.
            assertEquals(1, item.m_41459_());
            // The item must appear among the functional blocks tab entries, compared by item
            // identity rather than by stack equality.
            assertTrue(ModLoader.functionalBlocksTab().getEntries().stream().anyMatch(stack -> stack.m_41720_() == item));
            assertNotNull(ForgeRegistries.BLOCK_ENTITY_TYPES.getValue(id));
            assertNotNull(ForgeRegistries.MENU_TYPES.getValue(id));
            // Only the absence of an exception is asserted; with a random job id and no machine
            // placed, no outcome of the message is checked.
            assertDoesNotThrow(() -> ModNetwork.CHANNEL.sendToServer(new C2SResumeMachineJobPacket(world.pos, UUID.randomUUID())));
        }
    }

    @Test
    void serverLifecycleShutsPlanningManagersDown() {
        try (TestWorld world = new TestWorld()) {
            PlanningTaskManagerRegistry registry = PlanningTaskManagerRegistry.getInstance();
            // Kept in a variable so the same instance can still be checked after the unload event.
            PlanningTaskManager unloaded = registry.getManagerForLevel(world.level);
            MinecraftForge.EVENT_BUS.post(new LevelEvent.Unload(world.level));
            assertTrue(unloaded.isShutdown());
            // The unload must also drop the manager from the registry, not only shut it down.
            assertEquals(0, registry.getActiveManagerCount());

            // Fetched again after the unload so the about-to-start event has a registered manager
            // to shut down.
            PlanningTaskManager beforeStart = registry.getManagerForLevel(world.level);
            MinecraftForge.EVENT_BUS.post(new ServerAboutToStartEvent(world.server));
            assertTrue(beforeStart.isShutdown());

            PlanningTaskManager running = registry.getManagerForLevel(world.level);
            // Stopping the server is the third path that must shut the manager down and leave the
            // registry empty.
            world.server.m_7041_();
            assertTrue(running.isShutdown());
            assertEquals(0, registry.getActiveManagerCount());
        }
    }

    @Test
    void vanillaPlannerGameTestsRunAndPass() {
        try (TestWorld world = new TestWorld()) {
            // runAll maps each game test name to its result; below, a null value is read as a
            // pass.
            Map<String, String> results = GameTestRegistry.runAll(world.level);
            for (String test : List.of("logs_to_planks", "logs_to_planks_to_sticks", "logs_to_planks_to_chest",
                    "sand_does_not_autocraft_into_glass", "stripped_oak_wood_to_chest", "mixed_logs_to_chest",
                    "mangrove_logs_to_chest", "missing_wood_base_for_chest_reports_logs_not_planks",
                    "partial_wood_base_for_two_chests_reports_one_log_missing", "missing_base_materials_fail",
                    "queue_aware_reserves_previous_job", "tag_with_several_variants_uses_available_variant",
                    "tag_prefers_direct_qio_variant_over_crafting_other_variant")) {
                // Registered names carry the recipeplannergametests. prefix before the test name.
                String name = "recipeplannergametests." + test;
                // containsKey is checked separately because get also returns null for a name that
                // was never registered.
                assertTrue(results.containsKey(name), name);
                assertNull(results.get(name), name);
            }
        }
    }
}
