/*
 * Record adapting a block supplier and an item supplier to Mekanism's IBlockProvider; each getter
 * calls its supplier anew, so lookups stay deferred until asked.
 */
package com.aldetra.common.registration;

import java.util.function.Supplier;

import mekanism.api.providers.IBlockProvider;

import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

public record ModBlockProvider(Supplier<? extends Block> blockSupplier, Supplier<? extends Item> itemSupplier)
    implements IBlockProvider {

    @Override
    public Block getBlock() {
        return blockSupplier.get();
    }

    @Override
    public Item m_5456_() {
        return itemSupplier.get();
    }
}
