/*
 * Registers the mod's common event handlers: two static listeners on the given mod event bus and a
 * CommonEvents instance on the global Forge bus.
 */
package com.aldetra.common;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.IEventBus;

public final class CommonBootstrap {
    private static boolean initialized;

    private CommonBootstrap() {
    }

    public static void init(IEventBus modEventBus) {
        // Later calls return early, so no listener is added twice.
        if (initialized) {
            return;
        }
        initialized = true;
        modEventBus.addListener(CommonEvents::onBuildCreativeTabContents);
        modEventBus.addListener(CommonEvents::onRegisterGameTests);
        MinecraftForge.EVENT_BUS.register(new CommonEvents());
    }
}
