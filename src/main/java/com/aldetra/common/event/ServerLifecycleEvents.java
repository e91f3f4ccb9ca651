/*
 * Ties the planning-task manager registry to the server's lifetime. The registry is shut down both
 * before a server starts and while it stops, and a single dimension's manager is removed when its
 * server level unloads.
 */
package com.aldetra.common.event;

import com.aldetra.crafting.planning.PlanningTaskManagerRegistry;

import net.minecraft.server.level.ServerLevel;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.event.server.ServerAboutToStartEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber
public class ServerLifecycleEvents {

    @SubscribeEvent
    public static void onServerAboutToStart(ServerAboutToStartEvent event) {
        // Drop any dimension-keyed managers left over from an earlier server run.
        PlanningTaskManagerRegistry.getInstance().shutdown();
    }

    @SubscribeEvent
    public static void onLevelUnload(LevelEvent.Unload event) {
        // Client-side levels also fire this event and are ignored.
        if (!(event.getLevel() instanceof ServerLevel serverLevel)) return;
        // The manager is looked up by the string form of the dimension key's location.
        String dimensionKey = serverLevel.m_46472_().m_135782_().toString();
        PlanningTaskManagerRegistry.getInstance().removeLevelManager(dimensionKey);
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        PlanningTaskManagerRegistry.getInstance().shutdown();
    }
}
