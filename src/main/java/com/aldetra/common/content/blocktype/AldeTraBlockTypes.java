/*
 * Declares the Mekanism block type for the QIO autocrafter, combining its GUI, sound, facing,
 * active state, energy usage and storage, and speed and energy upgrade support.
 */
package com.aldetra.common.content.blocktype;

import com.aldetra.common.content.tile.AldeTraBlockEntity;
import com.aldetra.common.registration.ModBlockEntities;
import com.aldetra.common.registration.ModMenus;

import java.util.Set;

import mekanism.api.Upgrade;
import mekanism.api.math.FloatingLong;
import mekanism.api.text.ILangEntry;
import mekanism.common.block.attribute.AttributeEnergy;
import mekanism.common.block.attribute.AttributeStateFacing;
import mekanism.common.block.attribute.Attributes;
import mekanism.common.content.blocktype.BlockTypeTile;
import mekanism.common.registries.MekanismSounds;

public final class AldeTraBlockTypes {
    /**
     * Base energy usage and storage values, handed to AttributeEnergy through suppliers and
     * created with createConst.
     */
    public static final FloatingLong BASE_ENERGY_USAGE = FloatingLong.createConst(50);
    public static final FloatingLong BASE_ENERGY_STORAGE = FloatingLong.createConst(10000000);

    /**
     * Translation key that serves as the block's description entry.
     */
    private static final ILangEntry DESCRIPTION = () -> "block.aldetra.aldetra";

    /**
     * The suppliers defer the ModBlockEntities and ModMenus lookups, so this field can be built
     * before those registry objects are initialised.
     */
    public static final BlockTypeTile<AldeTraBlockEntity> QIO_AUTOCRAFTER = BlockTypeTile.BlockTileBuilder.createBlock(() -> ModBlockEntities.QIO_AUTOCRAFTER, DESCRIPTION)
            .withGui(() -> ModMenus.QIO_AUTOCRAFTER)
            .withSound(MekanismSounds.METALLURGIC_INFUSER)
            .with(new AttributeStateFacing(), Attributes.ACTIVE, new AttributeEnergy(() -> BASE_ENERGY_USAGE, () -> BASE_ENERGY_STORAGE))
            .withSupportedUpgrades(Set.of(Upgrade.SPEED, Upgrade.ENERGY))
            .build();

    private AldeTraBlockTypes() {
    }
}
