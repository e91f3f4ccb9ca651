// Stand-in for Minecraft's RecipeManager with the game's crafting recipes for the small vanilla
// set: a log to 4 planks (1x1, as the game's shapeless recipe matches), 2 planks to 4 sticks,
// 8 planks to a chest, 4 planks to a crafting table. Glass has no crafting recipe.
package net.minecraft.world.item.crafting;

import java.util.Collections;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class RecipeManager {
    private final List<CraftingRecipe> recipes = List.of(
            shaped("oak_planks", 1, 1, Items.OAK_PLANKS, 4, Items.OAK_LOGS),
            shaped("birch_planks", 1, 1, Items.BIRCH_PLANKS, 4, Items.BIRCH_LOGS),
            shaped("mangrove_planks", 1, 1, Items.MANGROVE_PLANKS, 4, Items.MANGROVE_LOGS),
            shaped("stick", 1, 2, Items.STICK, 4, Items.PLANKS),
            shaped("crafting_table", 2, 2, Items.CRAFTING_TABLE, 1, Items.PLANKS),
            chest());

    private static ShapedRecipe shaped(String name, int width, int height, Item result, int count, TagKey<Item> tag) {
        List<Ingredient> ingredients = Collections.nCopies(width * height, Ingredient.m_204132_(tag));
        return new ShapedRecipe(ResourceLocation.fromNamespaceAndPath("minecraft", name), width, height, ingredients, new ItemStack(result, count));
    }

    private static ShapedRecipe chest() {
        Ingredient planks = Ingredient.m_204132_(Items.PLANKS);
        List<Ingredient> ring = List.of(planks, planks, planks, planks, Ingredient.f_43901_, planks, planks, planks, planks);
        return new ShapedRecipe(ResourceLocation.fromNamespaceAndPath("minecraft", "chest"), 3, 3, ring, new ItemStack(Items.CHEST));
    }

    /** getAllRecipesFor */
    @SuppressWarnings("unchecked")
    public <T> List<T> m_44013_(RecipeType<T> type) {
        return type == RecipeType.f_44107_ ? (List<T>) recipes : List.of();
    }
}
