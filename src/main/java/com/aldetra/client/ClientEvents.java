package com.aldetra.client;

import com.aldetra.compat.mekanism.client.CraftableItemCatalog;

import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RecipesUpdatedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Client-side housekeeping: drops cached machine state and the craftable item catalog when the
 * player logs out, and the catalog again whenever recipes are updated.
 */
public final class ClientEvents {

    /**
     * Both caches describe the world just left. Clearing them keeps the next login from showing
     * stale machines or items.
     */
    @SubscribeEvent
    public void onClientLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        MachineClientState.clear();
        CraftableItemCatalog.clear();
    }
    /**
     * The catalog depends on the recipe set, so it is dropped whenever recipes change.
     */
    @SubscribeEvent
    public void onRecipesUpdated(RecipesUpdatedEvent event) {
        CraftableItemCatalog.clear();
    }
}
