// Stand-in for Forge's RecipesUpdatedEvent.
package net.minecraftforge.client.event;

import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraftforge.eventbus.api.Event;

public class RecipesUpdatedEvent extends Event {
    /**
     * The manager is dropped, unlike Forge's event, which keeps it.
     */
    public RecipesUpdatedEvent(RecipeManager recipeManager) {
    }
}
