/*
 * Static handlers for two mod bus events: one adds the QIO autocrafter block item to one creative
 * tab, and the other registers the recipe planner game tests.
 */
package com.aldetra.common;

import com.aldetra.common.registration.ModBlocks;
import com.aldetra.gametest.RecipePlannerGameTests;

import net.minecraft.world.item.CreativeModeTabs;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.RegisterGameTestsEvent;

public final class CommonEvents {
    public static void onBuildCreativeTabContents(BuildCreativeModeTabContentsEvent event) {
        // This handler runs for every tab being built, so only the tab whose key matches gets the
        // item.
        if (event.getTabKey() == CreativeModeTabs.f_256791_) {
            event.m_246326_(ModBlocks.QIO_AUTOCRAFTER_ITEM.get());
        }
    }

    public static void onRegisterGameTests(RegisterGameTestsEvent event) {
        event.register(RecipePlannerGameTests.class);
    }
}
