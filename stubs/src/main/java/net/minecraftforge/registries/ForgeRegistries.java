// Stand-in for Forge's ForgeRegistries: the registries the QIO AutoCrafter uses.
package net.minecraftforge.registries;

import java.util.Objects;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;

public final class ForgeRegistries {
    public static final ForgeRegistry<Block> BLOCKS = new ForgeRegistry<>(null);
    public static final ForgeRegistry<Item> ITEMS = new ForgeRegistry<>(ResourceLocation.parse("minecraft:air"));
    public static final ForgeRegistry<BlockEntityType<?>> BLOCK_ENTITY_TYPES = new ForgeRegistry<>(null);
    public static final ForgeRegistry<MenuType<?>> MENU_TYPES = new ForgeRegistry<>(null);

    static {
        // The vanilla items register themselves when Items loads (at once, unless Items is loading already).
        Objects.hashCode(Items.f_41852_);
    }

    private ForgeRegistries() {
    }
}
