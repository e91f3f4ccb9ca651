// Stand-in for Minecraft's MinecraftServer: the overworld, the players and the recipes. Each
// tick runs at the game's pace (50 ms), ticks the overworld, sends open menus' tracked data to
// the client and ticks the client of this one JVM.
package net.minecraft.server;

import java.util.function.BooleanSupplier;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.event.server.ServerAboutToStartEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;

import mekanism.common.lib.frequency.FrequencyType;

public class MinecraftServer {
    private static final long TICK_NANOS = 50_000_000L;
    private final RecipeManager recipes = new RecipeManager();
    private final ServerLevel overworld = new ServerLevel(this, Level.f_46428_);
    private final PlayerList playerList = new PlayerList(this);
    private long nextTickNanos;

    public void start() {
        FrequencyType.clear();
        MinecraftForge.EVENT_BUS.post(new ServerAboutToStartEvent(this));
    }

    /** tickServer */
    public void m_5705_(BooleanSupplier hasTimeLeft) {
        // The game's run loop paces ticks; this one sleeps until 50 ms after the last began.
        long wait = nextTickNanos - System.nanoTime();
        if (wait > 0L) {
            try {
                Thread.sleep(wait / 1_000_000L, (int) (wait % 1_000_000L));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        nextTickNanos = System.nanoTime() + TICK_NANOS;
        overworld.tick();
        // In the game each player's own tick sends these menu changes.
        for (ServerPlayer player : playerList.m_11314_()) {
            if (player.f_36096_ != null) {
                player.f_36096_.m_38946_();
            }
        }
        Minecraft client = Minecraft.m_91087_();
        if (client.m_91092_() == this) {
            // The game's client ticks on its own thread, not from here.
            client.m_91398_();
        }
    }

    /** stopServer */
    public void m_7041_() {
        MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent(this));
        MinecraftForge.EVENT_BUS.post(new LevelEvent.Unload(overworld));
    }

    public PlayerList m_6846_() {
        return playerList;
    }

    public ServerLevel m_129783_() {
        return overworld;
    }

    public RecipeManager m_129894_() {
        return recipes;
    }
}
