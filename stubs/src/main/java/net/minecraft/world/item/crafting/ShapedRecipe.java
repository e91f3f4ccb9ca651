// Stand-in for Minecraft's ShapedRecipe: a pattern that matches anywhere in a 3x3 grid, mirrored too.
package net.minecraft.world.item.crafting;

import java.util.List;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.TransientCraftingContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ShapedRecipe implements CraftingRecipe {
    private final ResourceLocation id;
    private final int width;
    private final int height;
    private final List<Ingredient> ingredients;
    private final ItemStack result;

    public ShapedRecipe(ResourceLocation id, int width, int height, List<Ingredient> ingredients, ItemStack result) {
        this.id = id;
        this.width = width;
        this.height = height;
        this.ingredients = ingredients;
        this.result = result;
    }

    public int m_44220_() {
        return width;
    }

    @Override
    public ResourceLocation m_6423_() {
        return id;
    }

    @Override
    public List<Ingredient> m_7527_() {
        return ingredients;
    }

    @Override
    public ItemStack m_8043_(RegistryAccess registryAccess) {
        return result;
    }

    @Override
    public boolean m_5818_(TransientCraftingContainer grid, Level level) {
        for (int x = 0; x <= grid.m_39347_() - width; x++) {
            for (int y = 0; y <= grid.m_39346_() - height; y++) {
                if (matches(grid, x, y, true) || matches(grid, x, y, false)) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean matches(TransientCraftingContainer grid, int offsetX, int offsetY, boolean mirrored) {
        for (int i = 0; i < grid.m_39347_(); i++) {
            for (int j = 0; j < grid.m_39346_(); j++) {
                int k = i - offsetX;
                int l = j - offsetY;
                Ingredient ingredient = Ingredient.f_43901_;
                if (k >= 0 && l >= 0 && k < width && l < height) {
                    ingredient = ingredients.get(mirrored ? width - k - 1 + l * width : k + l * width);
                }
                if (!ingredient.test(grid.m_8020_(i + j * grid.m_39347_()))) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public ItemStack m_5874_(TransientCraftingContainer grid, RegistryAccess registryAccess) {
        return result.m_41777_();
    }
}
