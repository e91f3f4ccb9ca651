/*
 * Client screen tests: each places or binds a machine and opens its screen through TestWorld, then
 * clicks at fixed GUI-relative points and types. Results are read from drawn screen text, toasts,
 * MachineClientState or the machine itself. request chains search, slot choice, amount entry and
 * start in the order the screen needs them. Further tests cover refusing a screen to a player
 * without access, the craftable catalog's query forms, and client caches dropped on recipe sync
 * and logout.
 */
package com.aldetra.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.aldetra.TestWorld;
import com.aldetra.client.screen.AldeTraScreen;
import com.aldetra.common.content.tile.AldeTraBlockEntity;
import com.aldetra.common.content.tile.AldeTraMachineState;
import com.aldetra.compat.mekanism.client.CraftableItemCatalog;

import java.util.List;

import mekanism.api.Upgrade;
import mekanism.api.security.SecurityMode;
import mekanism.client.gui.element.bar.GuiVerticalPowerBar;
import mekanism.client.gui.element.tab.GuiEnergyTab;
import mekanism.common.content.qio.QIOFrequency;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

class MachineScreenTest {
    /**
     * Click targets as {x, y} offsets from the GUI's top-left corner, handed on to
     * TestWorld.click.
     */
    private static final int[] SEARCH = {14, 59};
    private static final int[] AMOUNT = {166, 59};
    private static final int[] START = {20, 76};
    private static final int[] FIRST_SLOT = {14, 102};
    private static final int[] CANCEL = {20, 266};
    private static final int[] MISSING = {85, 266};
    private static final int[] CLEAR = {150, 266};

    private static void click(TestWorld world, int[] at) {
        world.click(at[0], at[1]);
    }

    private static void request(TestWorld world, String search, String amount) {
        click(world, SEARCH);
        world.type(search);
        // The first slot holds the top match for the typed search.
        click(world, FIRST_SLOT);
        click(world, AMOUNT);
        // Key code 259 with no modifiers is pressed in the focused amount field before the new
        // amount is typed.
        world.client.f_91080_.m_7933_(259, 0, 0);
        world.type(amount);
        click(world, START);
    }

    @Test
    void usingTheMachineOpensItsScreen() {
        try (TestWorld world = new TestWorld()) {
            AldeTraBlockEntity machine = world.placeMachine(world.pos, true);
            // The upgrade counts set here are what the "Upgrades: speed 3, energy 2" line below
            // must show.
            machine.getComponent().addUpgrades(Upgrade.SPEED, 3);
            machine.getComponent().addUpgrades(Upgrade.ENERGY, 2);
            AldeTraScreen screen = world.openScreen();
            assertTrue(world.screenText().containsAll(List.of("QIO AutoCrafter", "No QIO frequency bound",
                    "Upgrades: speed 3, energy 2", "Craftables", "Selection", "Nothing selected", "Queue", "No jobs")));
            assertTrue(screen.children().stream().anyMatch(GuiVerticalPowerBar.class::isInstance));
            assertTrue(screen.children().stream().anyMatch(GuiEnergyTab.class::isInstance));

            // Bound to an empty public frequency, then reopened; 21 ticks pass before the status
            // reads Idle.
            world.use(world.player, world.dashboard(world.qio()));
            world.openScreen();
            world.tick(21);
            assertTrue(world.screenText().containsAll(List.of("Bound to QIO frequency: Storage", "Idle")));
            assertEquals(AldeTraMachineState.IDLE, machine.getMachineState());
        }
    }

    @Test
    void strangerWithoutAccessGetsNoScreen() {
        try (TestWorld world = new TestWorld()) {
            // The frequency is private to the fixture's player, so the stranger joined next has no
            // access to it.
            world.boundMachine(world.ownedQio(world.player, SecurityMode.PRIVATE, 64));
            ServerPlayer stranger = world.join();
            world.use(stranger, ItemStack.f_41583_);
            assertEquals("You may not use this QIO AutoCrafter's frequency.", stranger.actionBar.get(0).getString());
            // f_36096_ must stay null after the refusal.
            assertNull(stranger.f_36096_);
        }
    }

    @Test
    void searchSelectsAmongTheCraftables() {
        try (TestWorld world = new TestWorld()) {
            world.placeMachine(world.pos, true);
            world.openScreen();
            click(world, SEARCH);
            world.type("stick");
            click(world, FIRST_SLOT);
            assertTrue(world.screenText().contains("Selected: Stick"));
        }
    }

    @Test
    void catalogQueriesByTextTagAndPattern() {
        try (TestWorld world = new TestWorld()) {
            // Plain text, a # tag query, a re: prefix and a /slashed/ pattern all return these
            // names in this order; an unparsable pattern such as re:( yields an empty list, and
            // "minecraft" matches six entries.
            assertEquals(List.of("Birch Planks", "Mangrove Planks", "Oak Planks"), names("planks"));
            assertEquals(List.of("Birch Planks", "Mangrove Planks", "Oak Planks"), names("#minecraft:planks"));
            assertEquals(List.of("Oak Planks"), names("re:^oak"));
            assertEquals(List.of("Chest", "Stick"), names("/chest|stick/"));
            assertEquals(List.of(), names("re:("));
            assertEquals(6, names("minecraft").size());
        }
    }

    private static List<String> names(String query) {
        return CraftableItemCatalog.filtered(query).stream().map(stack -> stack.m_41786_().getString()).toList();
    }

    @Test
    void shortfallShowsInTheMissingPanelUntilCleared() {
        try (TestWorld world = new TestWorld()) {
            // Each chest takes 8 planks, two logs' worth, so two chests need four logs; three are
            // stored, which leaves Oak Log x1 missing, as the toast asserts.
            AldeTraBlockEntity machine = world.boundMachine(world.qio("minecraft:oak_log", 3L));
            world.openScreen();
            request(world, "minecraft:chest", "2");
            // The failed job leaves the queue and the machine returns to IDLE; 21 more ticks pass
            // before the toast and the missing count are read.
            world.tickUntil(() -> machine.getJobs().isEmpty() && machine.getMachineState() == AldeTraMachineState.IDLE, 100);
            world.tick(21);
            assertTrue(world.toastText().containsAll(List.of("Job failed", "Chest x2", "Missing Oak Log x1")));
            assertTrue(world.screenText().contains("Missing (1)"));
            click(world, MISSING);
            assertTrue(world.screenText().containsAll(List.of("Missing materials", "Oak Log", "x1")));
            // The client state's storedFor(0) matches the 3 logs in storage.
            assertEquals(3L, MachineClientState.get(world.pos).storedFor(0));

            AldeTraScreen screen = (AldeTraScreen) world.client.f_91080_;
            // The missing panel sits at guiLeft + 234, clamped so its left edge is at most 162
            // pixels from the right edge of Minecraft.GUI_WIDTH; the click at panelLeft + 20,
            // guiTop + 315 must empty the client-side missing list.
            int panelLeft = Math.min(screen.getGuiLeft() + 234, Minecraft.GUI_WIDTH - 162);
            screen.m_6375_(panelLeft + 20, screen.getGuiTop() + 315, 0);
            assertTrue(MachineClientState.get(world.pos).missing().isEmpty());
        }
    }

    @Test
    void cancelButtonCancelsTheActiveJobAndReturnsItsInputs() {
        try (TestWorld world = new TestWorld()) {
            QIOFrequency qio = world.qio("minecraft:oak_log", 2L);
            // runningChestCraft has reserved both logs; after the cancel both are back in storage
            // and the queue is empty.
            AldeTraBlockEntity machine = world.runningChestCraft(qio);
            world.openScreen();
            click(world, CANCEL);
            assertEquals(2L, world.stored(qio, "minecraft:oak_log"));
            assertTrue(machine.getJobs().isEmpty());
            assertTrue(world.toastText().contains("Job cancelled"));
        }
    }

    @Test
    void clearButtonRemovesFinishedJobs() {
        try (TestWorld world = new TestWorld()) {
            // The failed glass job stays listed until Clear removes it.
            AldeTraBlockEntity machine = world.failedGlassRequest();
            world.openScreen();
            click(world, CLEAR);
            assertTrue(machine.getJobs().isEmpty());
        }
    }

    @Test
    void loggingOutAndRecipeSyncsDropClientCaches() {
        try (TestWorld world = new TestWorld()) {
            world.placeMachine(world.pos, true);
            world.openScreen();
            assertTrue(MachineClientState.get(world.pos) != null);
            // The empty query returns the same list instance until recipes sync; after syncRecipes
            // a different list comes back.
            List<ItemStack> cached = CraftableItemCatalog.filtered("");
            assertSame(cached, CraftableItemCatalog.filtered(""));
            world.client.syncRecipes();
            assertNotSame(cached, CraftableItemCatalog.filtered(""));
            // Logging out must drop the client state kept for pos.
            world.client.logout();
            assertNull(MachineClientState.get(world.pos));
        }
    }
}
