/*
 * Runs the block from QIO_AUTOCRAFTER_ITEM end to end from a plain main method. It starts a server
 * and a client and stores the requested items in a new public QIO frequency. It places the
 * machine, fills its energy, and uses the block twice, first holding a dashboard tied to that
 * frequency and then empty-handed. It then sends clicks and keystrokes to the opened screen and
 * ticks the server until the machine is IDLE and every job is terminal. Last, it prints the ticks
 * taken, the screen's text, the toasts and what the frequency holds.
 */
package com.aldetra.example;

import com.aldetra.AldeTra;
import com.aldetra.client.MachineClientState;
import com.aldetra.common.content.tile.AldeTraBlockEntity;
import com.aldetra.common.content.tile.AldeTraMachineState;
import com.aldetra.common.event.ServerLifecycleEvents;
import com.aldetra.common.registration.ModBlocks;

import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;

import mekanism.api.Action;
import mekanism.api.AutomationType;
import mekanism.api.security.SecurityMode;
import mekanism.common.content.qio.QIOFrequency;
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
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * The start: plays the host's part and crafts through the machine's screen.
 * Arguments: target item id, amount, then item=count pairs for the QIO
 * (default: minecraft:chest 1 minecraft:oak_log=2).
 */
public final class ExampleCraft {
    /**
     * Caps the wait loop below at 1200 ticks, so a machine that never settles still lets the run
     * finish and print.
     */
    private static final int MAX_TICKS = 1200;
    /** Enough for the screen's idle polling to fetch the final status. */
    private static final int SETTLE_TICKS = 21;

    private ExampleCraft() {
    }

    public static void main(String[] args) {
        // The amount stays a string because it is sent to the screen one character at a time,
        // never parsed; the default "1" sends a single '1'.
        String target = args.length > 0 ? args[0] : "minecraft:chest";
        String amount = args.length > 1 ? args[1] : "1";
        Map<String, Long> contents = new LinkedHashMap<>();
        for (int i = 2; i < args.length; i++) {
            // Each pair splits on '=', so "minecraft:oak_log=2" gives that id and 2. A pair
            // without '=' throws an index error and a non-numeric count throws
            // NumberFormatException. A repeated id keeps its first position but takes the last
            // count.
            String[] pair = args[i].split("=");
            contents.put(pair[0], Long.parseLong(pair[1]));
        }
        // The default log stock is used only when no pairs were given at all.
        if (contents.isEmpty()) {
            contents.put("minecraft:oak_log", 2L);
        }

        ModLoader.load(AldeTra.class, ServerLifecycleEvents.class);
        MinecraftServer server = new MinecraftServer();
        server.start();
        ServerLevel level = server.m_129783_();
        ServerPlayer player = server.m_6846_().join("Steve");
        player.m_6034_(0.5D, 64D, 2.5D);
        player.setFacing(Direction.NORTH);
        Minecraft client = Minecraft.m_91087_();
        client.login(server, player);

        // The frequency holds up to 1,000,000 items of at most 512 types, the two capacities the
        // QIOFrequency constructor takes.
        QIOFrequency qio = FrequencyType.QIO.getManagerWrapper().getPublicManager()
                .addFrequency(new QIOFrequency("Storage", player.m_20148_(), SecurityMode.PUBLIC, 1_000_000L, 512));
        // Items go in in argument order. massInsert refuses an empty stack and caps the count at
        // the remaining space, and the inserted count it returns is not checked.
        contents.forEach((id, count) -> qio.massInsert(new ItemStack(ForgeRegistries.ITEMS.getValue(ResourceLocation.parse(id))), count, Action.EXECUTE));

        BlockPos pos = new BlockPos(0, 64, 0);
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModBlocks.QIO_AUTOCRAFTER_ITEM.get()));
        ModBlocks.QIO_AUTOCRAFTER_ITEM.get().m_40576_(new BlockPlaceContext(player, InteractionHand.MAIN_HAND, pos));
        AldeTraBlockEntity machine = (AldeTraBlockEntity) level.m_7702_(pos);
        // The container is fresh, so the whole capacity is accepted and the machine starts full.
        machine.getEnergyContainer().insert(machine.getEnergyCapacity(), Action.EXECUTE, AutomationType.EXTERNAL);

        // The block is used twice at the same face, first with this dashboard in the main hand and
        // then with an empty hand.
        ItemStack dashboard = new ItemStack(MekanismItems.PORTABLE_QIO_DASHBOARD);
        MekanismItems.PORTABLE_QIO_DASHBOARD.setFrequency(dashboard, qio);
        player.m_21008_(InteractionHand.MAIN_HAND, dashboard);
        level.m_8055_(pos).m_60664_(level, player, InteractionHand.MAIN_HAND, new BlockHitResult(pos, Direction.SOUTH));
        player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        level.m_8055_(pos).m_60664_(level, player, InteractionHand.MAIN_HAND, new BlockHitResult(pos, Direction.SOUTH));
        // Prints whatever action-bar messages those two uses left on the player.
        player.actionBar.forEach(message -> System.out.println("Action bar: " + message.getString()));
        // Each call is one server tick, as the loop below counts them.
        server.m_5705_(() -> true);

        // The uses above must have opened a container screen. A screen of another type throws
        // ClassCastException here. If no screen was opened, screen is null and the next line
        // throws.
        AbstractContainerScreen<?> screen = (AbstractContainerScreen<?>) client.f_91080_;
        int left = screen.getGuiLeft();
        int top = screen.getGuiTop();
        // All offsets are measured from the screen's left and top, so they still match wherever
        // the screen is placed.
        screen.m_6375_(left + 14, top + 59, 0);
        target.chars().forEach(c -> screen.m_5534_((char) c, 0));
        screen.m_6375_(left + 14, top + 102, 0);
        screen.m_6375_(left + 166, top + 59, 0);
        // 259 is the key code that GuiTextField handles as backspace, and it is sent before the
        // amount's characters.
        screen.m_7933_(259, 0, 0);
        amount.chars().forEach(c -> screen.m_5534_((char) c, 0));
        screen.m_6375_(left + 20, top + 76, 0);

        int ticks = 0;
        // The loop runs at least one tick. It stops once the machine is IDLE with every job
        // terminal, or at 1200 ticks. If that state is reached during the 37th tick, the run
        // prints 37.
        do {
            server.m_5705_(() -> true);
            ticks++;
        } while (ticks < MAX_TICKS && (machine.getMachineState() != AldeTraMachineState.IDLE
                || machine.getJobs().stream().anyMatch(job -> !job.state().isTerminal())));
        // These extra ticks are not added to the printed count.
        for (int i = 0; i < SETTLE_TICKS; i++) {
            server.m_5705_(() -> true);
        }
        MachineClientState.Snapshot snapshot = MachineClientState.get(pos);
        // A null snapshot or an empty missing list skips this extra call.
        if (snapshot != null && !snapshot.missing().isEmpty()) {
            screen.m_6375_(left + 85, top + 266, 0);
        }

        System.out.println("Ticks: " + ticks);
        GuiGraphics graphics = new GuiGraphics();
        screen.m_88315_(graphics, 0, 0, 0F);
        System.out.println("Screen:");
        // Sorting by y and then x prints the recorded text in reading order, top to bottom and
        // left to right.
        graphics.texts().stream()
                .sorted(Comparator.comparingInt(GuiGraphics.Text::y).thenComparingInt(GuiGraphics.Text::x))
                .forEach(text -> System.out.println("  " + text.text()));
        GuiGraphics toasts = new GuiGraphics();
        client.m_91300_().m_94920_(toasts);
        System.out.println("Toasts:");
        toasts.texts().forEach(text -> System.out.println("  " + text.text()));
        System.out.println("QIO:");
        // Prints each stored type by its registry id with its count, in the frequency's iteration
        // order.
        qio.forAllStored((stack, count) -> System.out.println("  " + ForgeRegistries.ITEMS.getKey(stack.m_41720_()) + " x" + count));
        server.m_7041_();
    }
}
