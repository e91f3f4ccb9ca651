/*
 * Registers the autocrafter block and its block item, both under "aldetra", in two Forge deferred
 * registers. It also exposes both of them through one ModBlockProvider. Both registers need to be
 * attached by calling register before either object can be resolved.
 */
package com.aldetra.common.registration;

import com.aldetra.common.content.block.AldeTraBlock;
import com.aldetra.common.content.blocktype.AldeTraBlockTypes;

import mekanism.common.item.block.ItemBlockMekanism;

import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModBlocks {

    private static final DeferredRegister<Block> BLOCKS =
        DeferredRegister.create(ForgeRegistries.BLOCKS, "aldetra");
    private static final DeferredRegister<Item> ITEMS =
        DeferredRegister.create(ForgeRegistries.ITEMS, "aldetra");

    public static final RegistryObject<AldeTraBlock> QIO_AUTOCRAFTER_BLOCK =
        BLOCKS.register("aldetra", () -> new AldeTraBlock(AldeTraBlockTypes.QIO_AUTOCRAFTER));

    public static final RegistryObject<ItemBlockMekanism<AldeTraBlock>> QIO_AUTOCRAFTER_ITEM =
        ITEMS.register("aldetra", () -> new ItemBlockMekanism<>(QIO_AUTOCRAFTER_BLOCK.get(),
            new Item.Properties().m_41487_(1)));

    public static final ModBlockProvider QIO_AUTOCRAFTER =
        new ModBlockProvider(QIO_AUTOCRAFTER_BLOCK::get, QIO_AUTOCRAFTER_ITEM::get);

    private ModBlocks() {
    }

    public static void register(IEventBus eventBus) {
        BLOCKS.register(eventBus);
        ITEMS.register(eventBus);
    }
}
