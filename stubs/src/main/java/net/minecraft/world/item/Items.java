// Stand-in for Minecraft's Items: the small vanilla set (logs, planks, sticks, chest, crafting
// table, sand, glass) and its tags, registered when the class loads.
package net.minecraft.world.item;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraftforge.registries.ForgeRegistries;

public final class Items {
    public static final TagKey<Item> PLANKS = TagKey.create("minecraft:planks");
    public static final TagKey<Item> OAK_LOGS = TagKey.create("minecraft:oak_logs");
    public static final TagKey<Item> BIRCH_LOGS = TagKey.create("minecraft:birch_logs");
    public static final TagKey<Item> MANGROVE_LOGS = TagKey.create("minecraft:mangrove_logs");

    public static final Item f_41852_ = register("air");
    public static final Item OAK_LOG = register("oak_log", OAK_LOGS);
    public static final Item BIRCH_LOG = register("birch_log", BIRCH_LOGS);
    public static final Item MANGROVE_LOG = register("mangrove_log", MANGROVE_LOGS);
    public static final Item STRIPPED_OAK_WOOD = register("stripped_oak_wood", OAK_LOGS);
    public static final Item OAK_PLANKS = register("oak_planks", PLANKS);
    public static final Item BIRCH_PLANKS = register("birch_planks", PLANKS);
    public static final Item MANGROVE_PLANKS = register("mangrove_planks", PLANKS);
    public static final Item STICK = register("stick");
    public static final Item CHEST = register("chest");
    public static final Item CRAFTING_TABLE = register("crafting_table");
    public static final Item SAND = register("sand");
    public static final Item GLASS = register("glass");

    private Items() {
    }

    @SafeVarargs
    private static Item register(String path, TagKey<Item>... tags) {
        // Every item here is a plain Item, unlike the game, where logs, planks, chest, crafting
        // table, sand and glass are block items tied to their blocks.
        Item item = new Item(new Item.Properties());
        item.tags.addAll(java.util.List.of(tags));
        ForgeRegistries.ITEMS.register(ResourceLocation.fromNamespaceAndPath("minecraft", path), item);
        return item;
    }
}
