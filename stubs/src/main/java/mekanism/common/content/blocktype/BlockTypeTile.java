// Stand-in for Mekanism's BlockTypeTile: a block type with a tile, a GUI and supported upgrades.
package mekanism.common.content.blocktype;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;

import mekanism.api.Upgrade;
import mekanism.api.text.ILangEntry;
import mekanism.common.block.attribute.Attribute;
import mekanism.common.registration.impl.ContainerTypeRegistryObject;
import mekanism.common.registration.impl.TileEntityTypeRegistryObject;
import mekanism.common.tile.base.TileEntityMekanism;

import net.minecraft.sounds.SoundEvent;

public class BlockTypeTile<TILE extends TileEntityMekanism> extends BlockType {
    private final Supplier<TileEntityTypeRegistryObject<TILE>> tileType;
    private final Supplier<? extends ContainerTypeRegistryObject<?>> gui;
    private final Set<Upgrade> supportedUpgrades;

    private BlockTypeTile(BlockTileBuilder<TILE> builder) {
        super(builder.description, builder.attributes);
        this.tileType = builder.tileType;
        this.gui = builder.gui;
        this.supportedUpgrades = builder.supportedUpgrades;
    }

    public TileEntityTypeRegistryObject<TILE> getTileType() {
        return tileType.get();
    }

    public ContainerTypeRegistryObject<?> getGuiType() {
        return gui == null ? null : gui.get();
    }

    public Set<Upgrade> getSupportedUpgrades() {
        return supportedUpgrades;
    }

    public static class BlockTileBuilder<TILE extends TileEntityMekanism> {
        private final Supplier<TileEntityTypeRegistryObject<TILE>> tileType;
        private final ILangEntry description;
        private final Collection<Attribute> attributes = new ArrayList<>();
        private Supplier<? extends ContainerTypeRegistryObject<?>> gui;
        private Set<Upgrade> supportedUpgrades = Set.of();

        private BlockTileBuilder(Supplier<TileEntityTypeRegistryObject<TILE>> tileType, ILangEntry description) {
            this.tileType = tileType;
            this.description = description;
        }

        public static <TILE extends TileEntityMekanism> BlockTileBuilder<TILE> createBlock(Supplier<TileEntityTypeRegistryObject<TILE>> tileType, ILangEntry description) {
            return new BlockTileBuilder<>(tileType, description);
        }

        public BlockTileBuilder<TILE> withGui(Supplier<? extends ContainerTypeRegistryObject<?>> gui) {
            this.gui = gui;
            return this;
        }

        /** Sounds are not played here. */
        public BlockTileBuilder<TILE> withSound(SoundEvent sound) {
            // The sound argument is dropped, whereas Mekanism's builder stores it as a sound
            // attribute of the block type.
            return this;
        }

        public BlockTileBuilder<TILE> with(Attribute... added) {
            attributes.addAll(List.of(added));
            return this;
        }

        public BlockTileBuilder<TILE> withSupportedUpgrades(Set<Upgrade> upgrades) {
            this.supportedUpgrades = upgrades;
            return this;
        }

        public BlockTypeTile<TILE> build() {
            return new BlockTypeTile<>(this);
        }
    }
}
