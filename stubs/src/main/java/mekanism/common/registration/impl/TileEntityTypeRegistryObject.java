// Stand-in for Mekanism's TileEntityTypeRegistryObject.
package mekanism.common.registration.impl;

import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.registries.RegistryObject;

public class TileEntityTypeRegistryObject<BE extends BlockEntity> {
    private final RegistryObject<BlockEntityType<BE>> registryObject;

    public TileEntityTypeRegistryObject(RegistryObject<BlockEntityType<BE>> registryObject) {
        this.registryObject = registryObject;
    }

    public BlockEntityType<BE> get() {
        return registryObject.get();
    }
}
