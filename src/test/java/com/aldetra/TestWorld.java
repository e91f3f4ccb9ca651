/*
 * Test fixture whose constructor loads the mod, starts a server, joins a player and logs the
 * client in, and whose close stops the server and logs the client out. The helpers build on one
 * another: stack resolves registry ids, ownedQio and qio fill a QIO frequency, dashboard carries a
 * frequency, placeMachine puts a machine down, and use right-clicks the block at pos.
 * boundMachine, runningChestCraft and failedGlassRequest chain these into ready states, ticking
 * the server until a condition holds. Screen helpers drive the client's current screen and read
 * back the text drawn into a GuiGraphics in reading order.
 */
package com.aldetra;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.aldetra.client.screen.AldeTraScreen;
import com.aldetra.common.content.tile.AldeTraBlockEntity;
import com.aldetra.common.content.tile.AldeTraMachineState;
import com.aldetra.common.event.ServerLifecycleEvents;
import com.aldetra.common.registration.ModBlocks;
import com.aldetra.crafting.job.JobState;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.BooleanSupplier;

import mekanism.api.Action;
import mekanism.api.AutomationType;
import mekanism.api.security.SecurityMode;
import mekanism.common.content.qio.QIOFrequency;
import mekanism.common.lib.frequency.FrequencyManager;
import mekanism.common.lib.frequency.FrequencyType;
import mekanism.common.registries.MekanismItems;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.registries.ForgeRegistries;

/** The host's part for tests: the mod loaded once, a fresh server with a connected player each time. */
public final class TestWorld implements AutoCloseable {
    /**
     * Static, so the counter is shared by every TestWorld and player names stay distinct across
     * tests in one run.
     */
    private static int players;
    public final MinecraftServer server = new MinecraftServer();
    /**
     * Field initializers run in declaration order, so server exists before level is taken from it.
     */
    public final ServerLevel level = server.m_129783_();
    public final Minecraft client = Minecraft.m_91087_();
    public final ServerPlayer player;
    /**
     * Fixed machine position; use always targets this block, whatever position placeMachine was
     * given.
     */
    public final BlockPos pos = new BlockPos(0, 64, 0);

    public TestWorld() {
        // The mod and its lifecycle event handlers are loaded before the server starts; the player
        // joins only after the start, and the client logs in as that player.
        ModLoader.load(AldeTra.class, ServerLifecycleEvents.class);
        server.start();
        player = join();
        client.login(server, player);
    }

    /** A player standing next to the machine position, facing north. */
    public ServerPlayer join() {
        // Pre-increment makes the first name Player1, the second Player2.
        ServerPlayer joined = server.m_6846_().join("Player" + ++players);
        // x 0.5, z 2.5 puts the player just south of pos, which sits at x 0, z 0.
        joined.m_6034_(0.5D, 64D, 2.5D);
        // North is toward lower z, so the player faces pos.
        joined.setFacing(Direction.NORTH);
        return joined;
    }

    public static ItemStack stack(String id) {
        return new ItemStack(ForgeRegistries.ITEMS.getValue(ResourceLocation.parse(id)));
    }

    /** A QIO frequency of the owner's holding id=count pairs, e.g. "minecraft:oak_log", 2L. */
    public QIOFrequency ownedQio(ServerPlayer owner, SecurityMode security, int typeCapacity, Object... contents) {
        // Public frequencies go into the shared manager; any other mode uses the owner's private
        // manager, keyed by the owner's UUID.
        FrequencyManager<QIOFrequency> manager = security == SecurityMode.PUBLIC
                ? FrequencyType.QIO.getManagerWrapper().getPublicManager()
                : FrequencyType.QIO.getManagerWrapper().getPrivateManager(owner.m_20148_());
        // Every frequency is named Storage, the name that binding messages and assertions expect.
        QIOFrequency frequency = manager.addFrequency(new QIOFrequency("Storage", owner.m_20148_(), security, 10_000L, typeCapacity));
        // contents alternates id and count, so it needs even length, String ids at even indices
        // and Long counts at odd ones; an int count fails the cast. For example
        // ("minecraft:oak_log", 2L) inserts two oak logs.
        for (int i = 0; i < contents.length; i += 2) {
            frequency.massInsert(stack((String) contents[i]), (Long) contents[i + 1], Action.EXECUTE);
        }
        return frequency;
    }

    public QIOFrequency qio(Object... contents) {
        // Public, 64 item types, owned by the fixture's player.
        return ownedQio(player, SecurityMode.PUBLIC, 64, contents);
    }

    public ItemStack dashboard(QIOFrequency frequency) {
        ItemStack dashboard = new ItemStack(MekanismItems.PORTABLE_QIO_DASHBOARD);
        MekanismItems.PORTABLE_QIO_DASHBOARD.setFrequency(dashboard, frequency);
        return dashboard;
    }

    public AldeTraBlockEntity placeMachine(BlockPos at, boolean powered) {
        // The machine item goes in the main hand because the place context reads the stack from
        // that hand.
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModBlocks.QIO_AUTOCRAFTER_ITEM.get()));
        ModBlocks.QIO_AUTOCRAFTER_ITEM.get().m_40576_(new BlockPlaceContext(player, InteractionHand.MAIN_HAND, at));
        AldeTraBlockEntity machine = (AldeTraBlockEntity) level.m_7702_(at);
        if (powered) {
            // Powered fills the energy container with a full capacity's worth through an external
            // insert; unpowered leaves it as placed.
            machine.getEnergyContainer().insert(machine.getEnergyCapacity(), Action.EXECUTE, AutomationType.EXTERNAL);
        }
        return machine;
    }

    /** A powered machine at pos bound to the frequency by the player. */
    public AldeTraBlockEntity boundMachine(QIOFrequency frequency) {
        AldeTraBlockEntity machine = placeMachine(pos, true);
        // Binding uses the same right-click with a dashboard that a player would.
        use(player, dashboard(frequency));
        return machine;
    }

    /** A bound machine crafting a chest, once it has reserved its inputs and runs. */
    public AldeTraBlockEntity runningChestCraft(QIOFrequency frequency) {
        AldeTraBlockEntity machine = boundMachine(frequency);
        machine.enqueueCraft(player, stack("minecraft:chest"), 1L);
        // Ticks at most 200 times; tickUntil fails the test if RUNNING is never reached.
        tickUntil(() -> machine.getMachineState() == AldeTraMachineState.RUNNING, 200);
        return machine;
    }

    /** A bound machine whose glass request failed (glass has no crafting recipe) and stays queued as FAILED. */
    public AldeTraBlockEntity failedGlassRequest() {
        AldeTraBlockEntity machine = boundMachine(qio("minecraft:sand", 1L));
        machine.enqueueCraft(player, stack("minecraft:glass"), 1L);
        tickUntil(() -> machine.getJobs().get(0).state() == JobState.FAILED, 100);
        return machine;
    }

    public InteractionResult use(ServerPlayer user, ItemStack held) {
        user.m_21008_(InteractionHand.MAIN_HAND, held);
        // The hit always targets pos on its south face, wherever the user stands.
        return level.m_8055_(pos).m_60664_(level, user, InteractionHand.MAIN_HAND, new BlockHitResult(pos, Direction.SOUTH));
    }

    public AldeTraScreen openScreen() {
        // An empty hand opens the screen; one server tick runs before the client's current screen
        // is read.
        use(player, ItemStack.f_41583_);
        tick(1);
        return (AldeTraScreen) client.f_91080_;
    }

    /** Clicks the open screen at a position relative to its GUI. */
    public void click(int x, int y) {
        AbstractContainerScreen<?> screen = (AbstractContainerScreen<?>) client.f_91080_;
        // Offsets are added to the GUI's left and top edges, so callers pass positions relative to
        // the GUI; mouse button 0 is used.
        screen.m_6375_(screen.getGuiLeft() + x, screen.getGuiTop() + y, 0);
    }

    public void type(String text) {
        // Each character goes to the current screen separately with modifiers 0.
        text.chars().forEach(c -> client.f_91080_.m_5534_((char) c, 0));
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            server.m_5705_(() -> true);
        }
    }

    public void tickUntil(BooleanSupplier done, int maxTicks) {
        // The condition is checked before each tick, so no tick runs if it already holds, and at
        // most maxTicks ticks run.
        for (int i = 0; i < maxTicks && !done.getAsBoolean(); i++) {
            tick(1);
        }
        // A final check after the loop lets a condition met on the last tick pass, and fails an
        // unmet one with the limit in the message.
        assertTrue(done.getAsBoolean(), "not done within " + maxTicks + " ticks");
    }

    public long stored(QIOFrequency frequency, String id) {
        return frequency.getStored(stack(id));
    }

    public static List<String> text(GuiGraphics graphics) {
        List<String> lines = new ArrayList<>();
        // Sorted by y, then x, so lines read top to bottom and, within a row, left to right.
        graphics.texts().stream().sorted(Comparator.comparingInt(GuiGraphics.Text::y).thenComparingInt(GuiGraphics.Text::x))
                .forEach(text -> lines.add(text.text()));
        return lines;
    }

    public List<String> screenText() {
        GuiGraphics graphics = new GuiGraphics();
        // Rendering into a fresh GuiGraphics at mouse position 0,0 collects only this frame's
        // text.
        client.f_91080_.m_88315_(graphics, 0, 0, 0F);
        return text(graphics);
    }

    public List<String> toastText() {
        GuiGraphics graphics = new GuiGraphics();
        // Toasts are rendered the same way into their own fresh GuiGraphics.
        client.m_91300_().m_94920_(graphics);
        return text(graphics);
    }

    @Override
    public void close() {
        // The server stops before the client logs out.
        server.m_7041_();
        client.logout();
    }
}
