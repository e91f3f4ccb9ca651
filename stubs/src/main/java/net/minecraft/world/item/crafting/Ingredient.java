// Stand-in for Minecraft's Ingredient: an item tag, or empty.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.function.Predicate;

import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

public final class Ingredient implements Predicate<ItemStack> {
    public static final Ingredient f_43901_ = new Ingredient(null);
    private final TagKey<Item> tag;

    private Ingredient(TagKey<Item> tag) {
        this.tag = tag;
    }

    public static Ingredient m_204132_(TagKey<Item> tag) {
        return new Ingredient(tag);
    }

    /** getItems: the tag's items in registry order. */
    public ItemStack[] m_43908_() {
        // Recomputed on each call, whereas the game resolves the stacks once and caches them.
        return tag == null ? new ItemStack[0] : ForgeRegistries.ITEMS.getValues().stream()
                .filter(item -> item.builtInRegistryHolder().m_203616_().anyMatch(tag::equals))
                .map(ItemStack::new)
                .toArray(ItemStack[]::new);
    }

    public boolean m_43947_() {
        return tag == null;
    }

    @Override
    public boolean test(ItemStack stack) {
        // A null stack throws here, unlike the game, which returns false for it.
        if (m_43947_()) {
            return stack.m_41619_();
        }
        for (ItemStack option : m_43908_()) {
            if (option.m_41720_() == stack.m_41720_()) {
                return true;
            }
        }
        return false;
    }

    /** toJson: {"tag": id}, or an empty array. */
    public JsonElement m_43942_() {
        if (tag == null) {
            return new JsonArray();
        }
        JsonObject json = new JsonObject();
        json.addProperty("tag", tag.f_203868_().toString());
        return json;
    }
}
