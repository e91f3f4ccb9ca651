/*
 * Registers the autocrafter block-entity type under the "aldetra" name in a Forge deferred
 * register. The type is wrapped in Mekanism's registry object. Entries exist only after register
 * attaches the register to a mod event bus.
 */
package com.aldetra.common.registration;

import com.aldetra.common.content.tile.AldeTraBlockEntity;

import mekanism.common.registration.impl.TileEntityTypeRegistryObject;

import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;

public final class ModBlockEntities {

    private static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITY_TYPES =
        DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "aldetra");

    public static final TileEntityTypeRegistryObject<AldeTraBlockEntity> QIO_AUTOCRAFTER =
        new TileEntityTypeRegistryObject<>(BLOCK_ENTITY_TYPES.register("aldetra",
            () -> BlockEntityType.Builder.m_155273_(AldeTraBlockEntity::new,
                ModBlocks.QIO_AUTOCRAFTER.getBlock())
                .m_58966_(null)));

    private ModBlockEntities() {
    }

    public static void register(IEventBus eventBus) {
        BLOCK_ENTITY_TYPES.register(eventBus);
    }
}
