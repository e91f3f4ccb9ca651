// Stand-in for Minecraft's Ingredient: items or an item tag.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.registries.ForgeRegistries;

public final class Ingredient implements Predicate<ItemStack> {
    public static final Ingredient f_43901_ = new Ingredient(List.of(), null);
    private final List<Item> items;
    private final TagKey<Item> tag;

    private Ingredient(List<Item> items, TagKey<Item> tag) {
        this.items = items;
        this.tag = tag;
    }

    public static Ingredient m_43929_(ItemLike... items) {
        return new Ingredient(java.util.Arrays.stream(items).map(ItemLike::m_5456_).toList(), null);
    }

    public static Ingredient m_204132_(TagKey<Item> tag) {
        return new Ingredient(List.of(), tag);
    }

    /** getItems: a tag's items in registry order. */
    public ItemStack[] m_43908_() {
        List<Item> matching = tag == null ? items : ForgeRegistries.ITEMS.getValues().stream()
                .filter(item -> item.builtInRegistryHolder().m_203616_().anyMatch(tag::equals))
                .toList();
        return matching.stream().map(ItemStack::new).toArray(ItemStack[]::new);
    }

    public boolean m_43947_() {
        return tag == null && items.isEmpty();
    }

    @Override
    public boolean test(ItemStack stack) {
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

    /** toJson: {"tag": id}, {"item": id} or an array of items. */
    public JsonElement m_43942_() {
        if (tag != null) {
            JsonObject json = new JsonObject();
            json.addProperty("tag", tag.f_203868_().toString());
            return json;
        }
        JsonArray array = new JsonArray();
        for (Item item : items) {
            JsonObject json = new JsonObject();
            json.addProperty("item", ForgeRegistries.ITEMS.getKey(item).toString());
            array.add(json);
        }
        return array.size() == 1 ? array.get(0) : array;
    }
}
