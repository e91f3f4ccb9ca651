/*
 * Hooks up the client-only pieces in two steps. init, called from the entry point, adds a setup
 * listener on the mod bus and registers ClientEvents on the Forge bus. That setup listener later
 * binds the auto-crafter menu type to a factory that creates AldeTraScreen.
 */
package com.aldetra.client;

import com.aldetra.client.screen.AldeTraScreen;
import com.aldetra.common.registration.ModMenus;

import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

/**
 * Client-only bootstrap: registers the menu screen factory and the client event handlers.
 */
public final class ClientBootstrap {

    /**
     * Guards init so that a second call adds no duplicate listener and no second ClientEvents
     * instance.
     */
    private static boolean initialized;

    private ClientBootstrap() {
    }

    public static void init(IEventBus modBus) {
        if (initialized) {
            return;
        }
        initialized = true;
        modBus.addListener(ClientBootstrap::onClientSetup);
        MinecraftForge.EVENT_BUS.register(new ClientEvents());
    }

    private static void onClientSetup(FMLClientSetupEvent event) {
        // Wrapped in enqueueWork so the binding runs on the main thread after parallel setup, not
        // on the event's worker thread.
        event.enqueueWork(() -> MenuScreens.m_96206_(
                ModMenus.QIO_AUTOCRAFTER.get(),
                (menu, inventory, title) -> new AldeTraScreen(menu, inventory, title)));
    }
}
