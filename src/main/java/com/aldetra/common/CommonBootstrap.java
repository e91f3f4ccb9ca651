package com.aldetra.common;

import com.aldetra.gametest.RecipePlannerGameTests;
import com.aldetra.util.ModLog;

import net.minecraft.gametest.framework.GameTestRegistry;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.gametest.ForgeGameTestHooks;

public final class CommonBootstrap {
    private static boolean initialized;

    private CommonBootstrap() {
    }

    public static void init(IEventBus modEventBus) {
        if (initialized) {
            return;
        }
        initialized = true;
        modEventBus.addListener(CommonEvents::onBuildCreativeTabContents);
        modEventBus.addListener(CommonEvents::onRegisterGameTests);
        if (ForgeGameTestHooks.isGametestEnabled()) {
            GameTestRegistry.m_177501_(RecipePlannerGameTests.class);
            ModLog.info("Registered QIO AutoCrafter GameTests directly for the current runtime.");
        }
        MinecraftForge.EVENT_BUS.register(new CommonEvents());
    }
}
